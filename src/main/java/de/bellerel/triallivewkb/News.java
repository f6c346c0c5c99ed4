package de.bellerel.triallivewkb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * Diese Klasse verwaltet die aktuellen Newsmeldungen zum Geschehen auf einer
 * Veranstaltung
 */
class News {

	final static private String newsFile = "news.txt";
	private String news;
	
	News()
	{
		news = "";
	}
	
	/** 
	 * Die Newsmeldungen aus der ASCII-Datei lesen
	 * @return Den Inhalt der ASCII-Datei als String oder ""
	 */
	String loadNews()
	{
		if (TrialLiveWKB.competition == null) 
		{
			return "";
		}
		return TrialLiveUtil.loadFileContent(TrialLiveWKB.competition.getPathName() + File.separator + newsFile, false);
	}

	/** 
	 * Alle Newsmeldungen für die aktuelle Veranstaltung entfernen
	 * @return true wenn erfolgreich, bei Fehler false
	 */
	boolean resetNews()
	{
		long returnCode = 0;
		String newsFileName = TrialLiveWKB.competition.getPathName() + File.separator + newsFile;
		File newsLog = new File(newsFileName);
		// A missing news file also makes delete() return false, so that case is logged as an error
		// as well.
		if (!newsLog.delete())
		{
			TrialLiveUtil.logError("News", "Kann Datei " + newsFileName + " nicht löschen.");
		}
		news = "";
		if (TrialLiveWKB.isOnline == true)
		{
			// Online-Operation
			String urlParameters = "r&k=" + TrialLiveWKB.encodedKey;
			returnCode = TrialLiveUtil.sendHttpPost("news.php", TrialLiveWKB.url, urlParameters, TrialLiveWKB.debugTransfer);
			if (returnCode > 0)
			{
				TrialLiveWKB.updateTransfer(returnCode);
			}
		}
		// Im Lokalmodus immer true
		// Report aktualisieren
		TrialLiveWKB.report.generateReport();
		// A negative return code from sendHttpPost means failure. In local mode returnCode stays
		// 0, so the result is true.
		return (returnCode < 0 ? false : true);
	}
	
	/** 
	 * Der Online-Liste eine Newsmeldung hinzufügen
	 * @param pNewNews - String
	 * @return true, wenn erfolgreich (auch im Offline-Modus), bei Fehler false
	 */
	boolean addNews(String pNewNews, Boolean blinke)
	{
		long returnCode = 0;
		// The text is kept before the report runs, so the report shows the new message. An empty
		// text clears the current message but appends nothing to the file.
		news = pNewNews;
		// Report aktualisieren
		TrialLiveWKB.report.generateReport();

		if (pNewNews.length() > 0)
		{
			// Newsmeldung in ASCII-Datei dranhängen
			String data = TrialLiveUtil.getTimestamp(true) + " - " + pNewNews + System.lineSeparator();
			TrialLiveUtil.writeFile(TrialLiveWKB.competition.getPathName() + File.separator + newsFile, data, true);
		}
		if (TrialLiveWKB.isOnline == true)
		{
			String encodedNewNews = "";
			// Online-Operation
			try {
				// Line breaks are sent as the escaped text "&lt;br&gt;" before URL encoding. The
				// "&b" flag is added only when blinke is true, and a null blinke throws on
				// unboxing.
				encodedNewNews = URLEncoder.encode( pNewNews.replace("\n", "&lt;br&gt;"), "UTF-8");
			} catch(UnsupportedEncodingException e)
			{
				TrialLiveUtil.logError("News", "News konnten nicht transferiert werden.", e);
				return false;
			}
			String urlParameters = "a=" + encodedNewNews + "&k=" + TrialLiveWKB.encodedKey + ( blinke ? "&b" : "");
			returnCode = TrialLiveUtil.sendHttpPost("news.php", TrialLiveWKB.url, urlParameters, TrialLiveWKB.debugTransfer);			
			if (returnCode > 0)
			{
				TrialLiveWKB.updateTransfer(returnCode);
			}
		}
		// Im Lokalmodus immer true
		return (returnCode >= 0 ? true : false);
	}
	
	boolean removeNews()
	{
		// Removing means sending an empty message: the local file keeps its history while the
		// current message and the online entry are cleared.
		boolean result = addNews("", false);
		// Report aktualisieren
		TrialLiveWKB.report.generateReport();
		return result;
	}

	/** 
	 * Die zuletzt gesetzte Newsmeldung zurückgeben
	 * @return String - der Meldungstext oder ""
	 */
	String getNews()
	{
		return news;
	}
}
