package de.bellerel.triallivewkb;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Following code deals with reading and parsing the trialLive.ini file
 */
public class ConfigTrialLive {

	public Map<String, Properties> iniFile;	// the content of the ini file - the keywords can be each section's (1st parameter) and within each section (each part between [ and ]) there can be key-value pairs (2nd parameter)
	private String iniPath;					// ini file to read
	private String iniContent;				// content of the ini file

	/**
	 * constructor
	 * @param trialLiveINIPathName complete path name of the ini file to read
	 */
	public ConfigTrialLive( String trialLiveINIPathName ) {

		String m = "";

		iniPath = trialLiveINIPathName;
		try {
			// Any failure to open or parse the file ends the program, since every later lookup
			// depends on iniFile.
			iniFile = parseINI( new InputStreamReader( new FileInputStream( trialLiveINIPathName ), StandardCharsets.UTF_8 ) );
		} catch( Exception e ) {
			m = "Fehler beim Lesen der Datei " + trialLiveINIPathName + System.lineSeparator();
			System.err.println( m + e.getStackTrace().toString() );
			JOptionPane.showMessageDialog( null, m, "TrialLive", JOptionPane.ERROR_MESSAGE );
		    System.exit( 1 );
		}
		try {
			// The raw text is kept as well because saveINI edits values inside it in place,
			// preserving comments and layout.
			byte[] encoded = Files.readAllBytes( Paths.get( trialLiveINIPathName ) );
			iniContent = new String( encoded, StandardCharsets.UTF_8 );
		} catch( IOException e ) {
			m = "Fehler beim Lesen der Daten aus Datei " + trialLiveINIPathName + System.lineSeparator() + e.getMessage();
			System.err.println( m );
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, m, "TrialLive", JOptionPane.ERROR_MESSAGE );
			System.exit( 1 );
		}
		TrialLiveUtil.writeLog( "ConfigTrialLive", "Daten aus Datei " + trialLiveINIPathName + " erfolgreich eingelesen" );
	}
	/**
	 * parses the ini content into sections of key-value pairs; empty lines and lines starting with ; are skipped
	 * @param reader source of the ini content
	 * @return the sections by name
	 * @throws IOException
	 */
	public static Map<String, Properties> parseINI( InputStreamReader reader ) throws IOException {

		final Map<String, Properties> result = new HashMap<>();

		new Properties() {

			private Properties section;

			@Override
			public Object put( Object key, Object value ) {

				// Properties.load splits each line at the first blank, '=' or ':', so key and
				// value are glued back together to see the whole line again, including "[Section]"
				// headers.
				String line = ( key.toString() + " " + value ).trim();
				if( line.isEmpty() || line.length() == 0 || line.startsWith( ";" )) {
					return null;
				}
				if( line.startsWith( "[" ) && line.endsWith( "]" ) ) {
					// Every later key goes into the most recently opened section, so a key before
					// the first header has no section to land in.
					result.put( line.substring( 1, line.length() - 1 ), section = new Properties() );
				} else {
					// A repeated key is only logged; the later value replaces the earlier one.
					if( section.containsKey( key ) ) {
						TrialLiveUtil.writeLog( "ConfigTrialLive", "Folgendes Schlüsselwort kommt mehrfach vor: " + key );
					}
					section.put( key, value );
				}
				return null;
			}
			
		}.load( reader );
		
		// Dumping all sections only happens when a [Debug] section exists and has a Config key.
		if( result.get( "Debug" ) != null) {
			if( "true".equals( result.get( "Debug" ).getProperty("Config") ) ) {
				for( Map.Entry<String, Properties> section : result.entrySet() ) {
					TrialLiveUtil.writeLog( "ConfigTrialLive", "[" + section.getKey() + "]");
					section.getValue().forEach( ( key, value) -> {
						TrialLiveUtil.writeLog( "ConfigTrialLive", key + " - " + value );
					});
				}
			}
		}
		return result;
	}
	/**
	 * saves the changes made for the session back to the ini file
	 * @param topic the topic, i.e. section, to write back
	 */
	public boolean saveINI( String topic ) {

		for( Map.Entry<String, Properties> section : iniFile.entrySet() ) {
			if( section.getKey().equals( topic ) ) {
				// position right behind the section header line
				int start = iniContent.indexOf( "[" + section.getKey() + "]" ) + section.getKey().length() + 4;
				if( isDebugConfig() ) {
					TrialLiveUtil.writeLog( "ConfigTrialLive", section.getKey() + " (" + start + "):" );
				}
				// Each key is replaced from the same section start, so the search for one key
				// never runs past its own section's beginning.
				section.getValue().forEach( ( key, value) -> {
					iniContent = replaceEntry( start, key.toString(), value.toString() );
				});
			}
		}
		try( Writer out = new BufferedWriter(new OutputStreamWriter( 
          new FileOutputStream( iniPath ), StandardCharsets.UTF_8 ) ) ) {
			out.write( iniContent );
	    } catch( IOException e) {
	    	TrialLiveUtil.logError( "ConfigTrialLive", "Fehler beim Schreiben der Datei " + iniPath + ".", e );
	    	return false;
	    }
		return true;
	}
	/**
	 * replaces an ini entry with the corresponding content
	 * @param offset position to start searching from, comment lines there are skipped
	 * @param key the key of the entry
	 * @param value the new value
	 * @return the ini content with the value replaced
	 */
	private String replaceEntry( int offset, String key, String value ) {

		int start = offset, left, right;

		// Comment lines directly after the header are skipped one line at a time before looking
		// for the key.
		while( iniContent.startsWith( ";", start ) && iniContent.indexOf( "\n", start ) >= 0 ) {
			start = iniContent.indexOf( "\n", start ) + 1;
		}
		// The key is searched with a trailing blank, so entries must be written as "key = value";
		// the value is taken to start two characters after '='.
		left = start + ( "\n" + iniContent.substring( start ) ).indexOf( "\n" + key + " " );
		left += iniContent.substring( left ).indexOf( "=" ) + 2;
		right = iniContent.indexOf( System.lineSeparator(), left );
		if( right < 0 ) {
			right = iniContent.length();
		}
		if( isDebugConfig() ) {
			if( !iniContent.substring(left, right).equals( value) ) {
				TrialLiveUtil.writeLog( "ConfigTrialLive", key + ": ersetze " + iniContent.substring(left, right) + " mit " + value  );
			}
		}
		// Only the characters between the value start and the line end change; the rest of the
		// content stays as read.
		return iniContent.substring(0, left) + value + iniContent.substring(right);
	}

	private boolean isDebugConfig() {

		Properties debug = iniFile.get( "Debug" );
		return debug != null && "true".equals( debug.getProperty( "Config" ) );
	}
}
