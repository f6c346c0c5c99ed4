package de.bellerel.triallivewkb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * In dieser Klasse findet die Komprimierung und Dekomprimierung von byte[] statt
 */
public class Compression {
	
	/**
	 * Diese Methode komprimiert die übergebene byte[] Variable
	 * @param data
	 * @return komprimiertes byte[]
	 */
	public static byte[] compress(byte[] data) {
		// Uses the default compression level and the zlib format, so decompress() reads its output
		// back.
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		 byte[] output = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		 
		try {
			// finish() must come before the loop; otherwise finished() never becomes true and the
			// loop never ends.
			deflater.finish();
			byte[] buffer = new byte[1024];
			while (!deflater.finished()) {
				int count = deflater.deflate(buffer);
				outputStream.write(buffer, 0, count);
			}
			outputStream.close();
			output = outputStream.toByteArray();
		} catch (IOException ex) {
			TrialLiveUtil.logError("Compression", "Fehler beim Komprimieren", ex);
		}
		// Returns null only when an IOException is caught.
		return output;
	}
	
	/**
	 * Diese Methode dekomprimiert das übergebene byte[]
	 * @param data
	 * @return dekomprimiertes byte[]
	 */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		 byte[] output = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		 
		try {
			byte[] buffer = new byte[1024];
			// If the input is truncated, inflate() returns 0 while it needs more input, and this
			// is handled like corrupt data. Corrupt data makes inflate() throw, and the method then
			// returns null.
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("Unvollständige komprimierte Daten");
				}
				outputStream.write(buffer, 0, count);
			}
			outputStream.close();
			output = outputStream.toByteArray();
		} catch (IOException | DataFormatException ex) {
			TrialLiveUtil.logError("Compression", "Fehler beim Dekomprimieren", ex);
		}
		return output;
	}

}
