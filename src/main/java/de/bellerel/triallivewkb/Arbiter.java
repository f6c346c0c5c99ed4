/*
 * Arbiter records (name, password, sections and master flag) are stored in the local database
 * through DBHandler and, while the program is online, mirrored to the server by posting form
 * fields to comp.php. Each of add, modify and delete changes the database first and contacts the
 * server only if that step succeeded. The result is false when the database step fails or when the
 * post returns a negative channel. A positive channel is passed on to updateTransfer. createXml
 * renders the same record as a small XML element.
 */
package de.bellerel.triallivewkb;

import static de.bellerel.triallivewkb.TrialLiveWKB.debugTransfer;
import static de.bellerel.triallivewkb.TrialLiveWKB.encodedKey;
import static de.bellerel.triallivewkb.TrialLiveWKB.isOnline;
import static de.bellerel.triallivewkb.TrialLiveWKB.updateTransfer;
import static de.bellerel.triallivewkb.TrialLiveWKB.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

class Arbiter {
	String name;
	String pw;
	String sections;
	boolean isMaster;
	
	Arbiter(String name, String pw, String sections, boolean isMaster){
		this.name = name;
		this.pw = pw;
		this.isMaster = isMaster;
		this.sections = sections;
	}
	
	boolean add() {
		boolean success = DBHandler.addArbiter(this);
		//	an Server übermitteln
		if (success) {
			if (isOnline) {
				// Stays 0 when the encoding step throws, and 0 counts as success below without
				// calling updateTransfer.
				long channel = 0;
				String out = "";
				try {
					// The name is sent as Base64 and URL-encoded, like the password below.
					out += "a=" + URLEncoder.encode(new String(Base64.getEncoder().encode(name.getBytes("UTF-8"))),"UTF-8");
					out += "&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(pw.getBytes("UTF-8"))),"UTF-8");
					out += "&m=" + (isMaster? "1" : "0");
					// Sections are appended as they are, without the Base64 and URL encoding
					// applied to name and password.
					out += "&s=" + sections;
					out += "&do=add&k=" + encodedKey;
					 channel = TrialLiveUtil.sendHttpPost("comp.php", url, out, debugTransfer);
					 if (channel > 0) updateTransfer (channel);
				} catch (UnsupportedEncodingException e) {
					TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding",e);
				}
				// Example: a channel of 5 gives true after updateTransfer(5), 0 gives true with no
				// update, and -1 gives false.
				success = channel >= 0;
			}
		}
		return success;
	}
	
	boolean modify(String pw, String sections, boolean isMaster) {
		// The fields are replaced before the database update, so the object keeps the new values
		// even when updateArbiter returns false.
		this.pw = pw;
		this.sections = sections;
		this.isMaster = isMaster;
		boolean success = DBHandler.updateArbiter(this);
		//	an Server übermitteln
		if (success) {
			if (isOnline) {
				long channel = 0;
				String out = "";
				try {
					out += "a=" + URLEncoder.encode(new String(Base64.getEncoder().encode(name.getBytes("UTF-8"))),"UTF-8");
					out += "&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(pw.getBytes("UTF-8"))),"UTF-8");
					out += "&m=" + (this.isMaster ? "1" : "0");
					out += "&s=" + sections;
					out += "&do=updt&k=" + encodedKey;
					 channel = TrialLiveUtil.sendHttpPost("comp.php", url, out, debugTransfer);
					 if (channel > 0) updateTransfer (channel);
				} catch (UnsupportedEncodingException e) {
					TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding",e);
				}
				success = channel >= 0;
			}
		}
		return success;
	}
	
	boolean delete() {
		boolean success = DBHandler.deleteArbiter(this);
		//	an Server übermitteln
		if (success) {
			if (isOnline) {
				long channel = 0;
				String out = "";
				try {
					// Only the name is posted for a deletion, with no password, sections or master
					// flag.
					out += "a=" + URLEncoder.encode(new String(Base64.getEncoder().encode(name.getBytes("UTF-8"))),"UTF-8");				
					out += "&do=del&k=" + encodedKey;
					 channel = TrialLiveUtil.sendHttpPost("comp.php", url, out, debugTransfer);
					 if (channel > 0) updateTransfer (channel);
					 success = channel >= 0;
				} catch (UnsupportedEncodingException e) {
					TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding",e);
				}
			}
		}
		return success;
	}
	
	String createXml(){
		StringBuilder sb = new StringBuilder("<a>");
		sb.append("<n>" + TrialLiveUtil.escapeXml(name) + "</n>");
		// Sections go in without escaping, while name and password pass through escapeXml.
		sb.append("<s>" + sections + "</s>");
		sb.append("<pwh>" + TrialLiveUtil.escapeXml(pw) + "</pwh>"); 
		sb.append("<c/>");
		sb.append("<m>" + (isMaster ? 1 : 0) + "</m>");
		sb.append("</a>");
		return sb.toString();
	}
}
