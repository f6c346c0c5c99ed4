/*
 * Holds the competition's classes and serves lookups by id, name or short name. It turns that list
 * into XML and JSON payloads for the server and into semicolon-separated CSV exports of results
 * and points. The server methods do nothing when offline. Otherwise they encode the UTF-8 payload
 * as Base64, URL-encode it and add the shared encoded key before posting to init.php. A negative
 * transfer value is logged, and any other value is added to the transfer tally. Much of the state
 * comes from static fields of TrialLiveWKB, such as the current competition, the message bundle
 * and the debug and online flags.
 */
package de.bellerel.triallivewkb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * this class holds all categories/classes needed for the
 * competition
 *
 */
public class CompetitionClassManager {

    /**
     * Holds the very list given to the constructor, and getCompetitionClasses hands out that same
     * reference, so removals made here and changes made by callers act on one shared list.
     */
    private final ArrayList<CompetitionClass> competitionClasses;

    /**
     * constructor for categories retrieved from DB
     *
     * @param competitionClasses
     */
    CompetitionClassManager(ArrayList<CompetitionClass> competitionClasses) {
        this.competitionClasses = competitionClasses;
    }

    /**
     * list of all competition classes
     *
     * @return list of competition classes
     */
    ArrayList<CompetitionClass> getCompetitionClasses() {
        return competitionClasses;
    }

    /**
     * Collects the full names, not the short names, leaving out classes whose name is empty, and
     * sorts them with CompareAlphaNumeric. The sort works on a new list, so the stored class order
     * stays as it was.
     */
    public ArrayList<String> getSorted() {
        ArrayList<String> shortNames = new ArrayList<String>();
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (!competitionClasses.get(i).getName().isEmpty()) {
                shortNames.add(competitionClasses.get(i).getName());
            }
        }
        ArrayList<String> sortedNames = new ArrayList(shortNames);
        Collections.sort(sortedNames, new CompareAlphaNumeric());
        return sortedNames;
    }

    /**
     * A negative id returns null without any search. Otherwise this is a linear scan that returns
     * the first class with a matching id, or null when none matches.
     */
    CompetitionClass getCompetitionClass(int id) {
        if (id < 0) {
            return null;
        }
        for (int j = 0; j < competitionClasses.size(); j++) {
            if (competitionClasses.get(j).getId() == id) {
                return competitionClasses.get(j);
            }
        }
        return null;
    }

    /**
     * Only classes with a section count other than 0 are written. An empty list, or one where
     * every class has 0 sections, yields just the bare clss element.
     */
    private String createXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<clss>");
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getSectionCount() != 0) {
                sb.append(competitionClasses.get(i).createXml());
            }
        }
        sb.append("</clss>");
        return sb.toString();
    }

    /**
     * Builds the JSON by hand, with the id quoted as a string and the lap count left unquoted, for
     * example {"cats":[{"id":"3","cat":"A","col":"red","lps":2,"nos":[12,15]}]}. As in the XML,
     * classes with 0 sections are skipped.
     */
    public String createJson() {
        ParticipantManager pm = TrialLiveWKB.competition.getParticipantMgr();
        StringBuilder sb = new StringBuilder("{\"cats\":[");
        for (int i = 0; i < competitionClasses.size(); i++) {
            CompetitionClass cat = competitionClasses.get(i);
            if (cat.getSectionCount() != 0) {
                sb.append("{\"id\":\"" + cat.getId()
                        + "\",\"cat\":\"" + cat.getShortName() + "\""
                        + ",\"col\":\"" + cat.getColor() + "\""
                        + ",\"lps\":" + cat.getLapCount() + ",\"nos\":[");

                ArrayList<Integer> pids = cat.getParticipantIds();
                int count = 0;
                for (int j = 0; j < pids.size(); j++) {
                    // Only start numbers greater than 0 are listed. Each participant is looked up
                    // through the participant manager once for the test and again for the value.
                    if (pm.getParticipant(pids.get(j)).getNumber() > 0) {
                        count++;
                        sb.append(pm.getParticipant(pids.get(j)).getNumber() + ",");
                    }
                }
                // Removes the trailing comma only when at least one number was written. Without
                // the count check, an empty number list would lose its opening bracket instead.
                if(count > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]},");
            }
        }
        // The last character is a comma only if at least one class was written. If none was, it is
        // the opening bracket, which must stay, so the result is {"cats":[]}.
        if (Character.compare(sb.charAt(sb.length() - 1), ',') == 0) { //remove last comma
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * send categories/classes to server
     */
    void sendData() {
        if (!TrialLiveWKB.isOnline) {
            return;
        }
        String xml = createXml();
        if (TrialLiveWKB.debugTL) {
            System.out.println("Classes:" + System.lineSeparator() + xml);
        }

        try {
            // The payload goes through three steps: UTF-8 bytes, then Base64, then URL encoding.
            // The f parameter marks the kind of payload: clss here, cjson in sendJson and c plus
            // the class id in sendClassData.
            String params = "f=clss&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(xml.getBytes("UTF-8"))), "UTF-8")
                    + "&k=" + TrialLiveWKB.encodedKey;
            long transfer = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, params, TrialLiveWKB.debugTransfer);
            // A failed post is only written to the log. The caller gets no signal and nothing is
            // retried.
            if (transfer < 0) {
                TrialLiveUtil.writeLog(this.getClass().getSimpleName(), "Klassenbeschreibungen für \"" + TrialLiveWKB.competition.getName() + "\" konnten nicht transferiert werden.");
            } else {
                TrialLiveWKB.updateTransfer(transfer);
            }

        } catch (UnsupportedEncodingException ex) {
            // This catch is required by getBytes and URLEncoder.encode with a charset name, but
            // UTF-8 is a charset every Java runtime must support.
            TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding", ex);
        }
    }

    void sendJson() {
        if (!TrialLiveWKB.isOnline) {
            return;
        }
        // Follows the same steps as sendData but sends the hand-built JSON from createJson instead
        // of the XML.
        String json = createJson();
        if (TrialLiveWKB.debugTL) {
            System.out.println("Classes JSON:" + System.lineSeparator() + json);
        }

        try {
            String params = "f=cjson&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(json.getBytes("UTF-8"))), "UTF-8")
                    + "&k=" + TrialLiveWKB.encodedKey;
            long transfer = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, params, TrialLiveWKB.debugTransfer);
            if (transfer < 0) {
                TrialLiveUtil.writeLog(this.getClass().getSimpleName(), "Klassen-Startnummern JSON für \"" + TrialLiveWKB.competition.getName() + "\" konnten nicht transferiert werden.");
            } else {
                TrialLiveWKB.updateTransfer(transfer);
            }

        } catch (UnsupportedEncodingException ex) {
            TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding", ex);
        }
    }

    public String exportResults() {
        StringBuilder csv = new StringBuilder();
        // The header row is assembled from localized labels. Header and data rows are built in
        // different methods, so a column changed here changes only the header text.
        csv.append(TrialLiveWKB.messages.getString("UIScoring.rank") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.number") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.class") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.lastName") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.firstName") + ";");
        // Bike-trial competitions get a single UCI id column. Any other competition gets two
        // columns, license type and license.
        if (TrialLiveWKB.competition.isBikeTrial()) {
            String uciTitle = TrialLiveWKB.messages.getString("UIParticipants.uciid");
            csv.append(uciTitle + ";");
        } else {
            csv.append(TrialLiveWKB.messages.getString("UIParticipants.licenseType") + ";");
            csv.append(TrialLiveWKB.messages.getString("UIParticipants.license") + ";");
        }
        csv.append(TrialLiveWKB.messages.getString("PDialog.nationality") + ";");
        csv.append("IOC;");
        csv.append(TrialLiveWKB.messages.getString("PDialog.yob") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.city") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.club") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.minder") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.team") + ";");
        csv.append(TrialLiveWKB.messages.getString("PDialog.referrer") + ";");

        csv.append(TrialLiveWKB.messages.getString("CCDialog.startTime") + ";");
        csv.append(TrialLiveWKB.messages.getString("CCDialog.maxTime") + ";");
        // The first-lap end-time and first-lap time-penalty columns appear only when lap1Penalty
        // is set.
        if (TrialLiveWKB.lap1Penalty) {
            csv.append(TrialLiveWKB.messages.getString("UIEntry.endL1") + ";");
        }
        csv.append(TrialLiveWKB.messages.getString("UIEntry.end") + ";");
        if (TrialLiveWKB.lap1Penalty) {
            csv.append(TrialLiveWKB.messages.getString("UIEntry.timePenaltyL1") + ";");
        }
        csv.append(TrialLiveWKB.messages.getString("UIEntry.timePenalty") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.penality") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.points") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.total") + ";");

        for (int i = 0; i < TrialLiveWKB.competition.getScorings().size(); i++) {
            csv.append(TrialLiveWKB.competition.getScorings().get(i).getShortTitle() + ";");
        }

        String runde = TrialLiveWKB.messages.getString("PDFGenerator.lapShort");
        // Writes one column per possible lap up to Competition.MAX_LAPS, whatever lap counts the
        // classes have. For example, a limit of 3 with the short label R gives R1;R2;R3;.
        for (int i = 0; i < Competition.MAX_LAPS; i++) {
            csv.append(runde + (i + 1) + ";");
        }
        String er = TrialLiveWKB.messages.getString("PDFGenerator.er");
        // The closing count columns are labelled by number: seven for bike trial (60 down to 0)
        // and five otherwise (0, 1, 2, 3, 5). The last header cell has no trailing semicolon, and
        // the line separator follows it.
        if (TrialLiveWKB.competition.isBikeTrial()) {
            csv.append("60" + er + ";" + "50" + er + ";" + "40" + er + ";" + "30" + er + ";"
                    + "20" + er + ";" + "10" + er + ";" + "0" + er);
        } else {
            csv.append("0" + er + ";" + "1" + er + ";" + "2" + er + ";" + "3" + er + ";" + "5" + er);
        }

        csv.append(System.lineSeparator());

        // Rows follow the order of the class list, and within a class the order returned by
        // getValidParticipantsSorted. A class that returns null adds no rows.
        for (int i = 0; i < competitionClasses.size(); i++) {
            CompetitionClass cat = competitionClasses.get(i);
            ArrayList<Participant> participants = cat.getValidParticipantsSorted();
            if (participants != null) {
                for (int j = 0; j < participants.size(); j++) {
                    csv.append(participants.get(j).exportResults(cat));
                }
            }
        }
        return csv.toString();
    }

    public String exportPoints() {
        StringBuilder csv = new StringBuilder();
        // The first line records the largest lap count over all classes and the competition's
        // largest section count, so every row can share one grid.
        csv.append(TrialLiveWKB.messages.getString("CCDialog.laps") + ";" + getMaxLapCount() + ";");
        csv.append(TrialLiveWKB.messages.getString("TLConfig.tabSections") + ";" + TrialLiveWKB.competition.getMaxSectionCount() + ";");
        csv.append(System.lineSeparator());
        csv.append(TrialLiveWKB.messages.getString("PDialog.class") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.number") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIParticipants.name") + ";");
        csv.append(TrialLiveWKB.messages.getString("UIEntry.penality") + ";");
        // Repeats the section numbers 1 to the largest section count once per lap. For example, 2
        // laps with 3 sections give 1;2;3;1;2;3;.
        for (int i = 0; i < getMaxLapCount(); i++) {
            for (int j = 1; j <= TrialLiveWKB.competition.getMaxSectionCount(); j++) {
                csv.append(j + ";");
            }
        }
        csv.append(System.lineSeparator());

        for (int i = 0; i < competitionClasses.size(); i++) {
            CompetitionClass cat = competitionClasses.get(i);
            ArrayList<Participant> participants = cat.getValidParticipantsSorted();
            if (participants != null) {
                for (int j = 0; j < participants.size(); j++) {
                    csv.append(participants.get(j).exportPoints(cat));
                }
            }
        }

        return csv.toString();
    }

    /**
     * Returns 0 for an empty list. Otherwise it returns the highest lap count among all classes.
     */
    private int getMaxLapCount() {
        int runden = 0;
        for (int j = 0; j < competitionClasses.size(); j++) {
            runden = Math.max(runden, competitionClasses.get(j).getLapCount());
        }
        return runden;
    }

    /**
     * clear the participant ids of all classes
     */
    void removeParticipants() {
        // Empties each list returned by getParticipantIds. The participant objects themselves are
        // not changed here.
        for (int i = 0; i < competitionClasses.size(); i++) {
            competitionClasses.get(i).getParticipantIds().clear();
        }
    }

    /**
     * send the participant data of each class to server
     *
     * @return string with class ids which could not be transferred
     */
    String sendClassData() {
        // Each class with sections is posted on its own, with the XML of its participants whose
        // status is READY2GO. A failure is logged and its id is collected, and the loop then
        // carries on with the remaining classes.
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getSectionCount() != 0) {
                String xml = competitionClasses.get(i).createPXml(ParticipantStatus.READY2GO);
                if (TrialLiveWKB.debugTL) {
                    System.out.println("Klasse " + competitionClasses.get(i).getId() + ":" + System.lineSeparator() + xml);
                }
                try {
                    String params = "f=c" + competitionClasses.get(i).getId()
                            + "&c=" + URLEncoder.encode(new String(Base64.getEncoder().encode(xml.getBytes("UTF-8"))), "UTF-8")
                            + "&k=" + TrialLiveWKB.encodedKey;
                    long transfer = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, params, TrialLiveWKB.debugTransfer);
                    if (transfer < 0) {
                        failed.append(competitionClasses.get(i).getId() + ", ");
                        TrialLiveUtil.writeLog(this.getClass().getSimpleName(), "Klasse \"" + competitionClasses.get(i).getId() + "\" konnte nicht transferiert werden.");
                    } else {
                        TrialLiveWKB.updateTransfer(transfer);
                    }

                } catch (UnsupportedEncodingException ex) {
                    TrialLiveUtil.logError(getClass().getName(), "Fehler beim HTML enconding", ex);
                }
            }
        }
        if (failed.length() > 0) {
            // Only the last comma is removed, so failures on classes 3 and 7 give "3, 7 " with a
            // trailing space. An empty string means no post failed.
            failed.deleteCharAt(failed.lastIndexOf(","));
        }
        return failed.toString();
    }

    /**
     * remove a category both locally and on server
     *
     * @param cid id of class to delete
     */
    void removeCC(int cid) {
        // Removes only the first class with this id from the local list.
        for (int j = 0; j < competitionClasses.size(); j++) {
            if (competitionClasses.get(j).getId() == cid) {
                competitionClasses.remove(j);
                break;
            }
        }
        // When online, the delete request for the id is sent even if no local class had it.
        if (TrialLiveWKB.isOnline) {
            if (TrialLiveWKB.debugTL) {
                System.out.println("Klasse " + cid + " löschen");
            }
            String params = "del=c" + cid + "&k=" + TrialLiveWKB.encodedKey;
            long transfer = TrialLiveUtil.sendHttpPost("init.php", TrialLiveWKB.url, params, TrialLiveWKB.debugTransfer);
            if (transfer < 0) {
                TrialLiveUtil.writeLog(this.getClass().getSimpleName(), "Klasse \"" + cid + "\" konnte nicht remote entfernt werden.");
            } else {
                TrialLiveWKB.updateTransfer(transfer);
            }

        }
    }


    /**
     * remove a participant from its category
     *
     * @param p {@link Participant} object to remove from class
     */
    void remove(Participant p) {
        // The participant is detached first. Then the first class whose id equals the value
        // p.getCompetitionClass() returns at that point drops the participant's id.
        p.removeFromCC();
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getId() == p.getCompetitionClass()) {
                competitionClasses.get(i).remove(p.getId());
                break;
            }
        }
    }

    /**
     * @param kat name of the class
     * @return null if not found, else {@link CompetitionClass} instance
     */
    CompetitionClass getCompetitionClass(String kat) {
        // The name must match exactly, with case counted. The first match wins, and null is
        // returned when no name matches.
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getName().equals(kat)) {
                return competitionClasses.get(i);
            }
        }
        return null;
    }

    /**
     * save all competition classes to DB
     */
    void updateData() {
        // Every class is written to the database before the report is rebuilt, so the report is
        // created after all the updates.
        for (int i = 0; i < competitionClasses.size(); i++) {
            DBHandler.updateCompetitionClass(competitionClasses.get(i));
        }
        TrialLiveWKB.report.generateReport();
    }


    /**
     * The first pass looks for an exact short-name match. The second pass returns the first class
     * in list order that meets either of two tests. The first test holds when the input is one
     * digit 1 to 9 followed by one capital letter and the class short name is a prefix of it, so
     * "2B" finds a class "2". The second test holds for any bambini class, whatever the input. If
     * neither pass finds a class, the result is -1.
     */
    public int getCategoryByShortname(String shortname) {
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getShortName().equals(shortname)) {
                return competitionClasses.get(i).getId();
            }
        }
        for (int i = 0; i < competitionClasses.size(); i++) {
            if ((shortname.matches("[1-9]{1}[A-Z]{1}") && shortname.startsWith(competitionClasses.get(i).getShortName())) ||
                    competitionClasses.get(i).isBambini()) {
                return competitionClasses.get(i).getId();
            }
        }
        return -1;
    }

    public void updateRanks() {
        for (int i = 0; i < competitionClasses.size(); i++) {
            // Each class is ranked separately. An exception in one class is logged and does not
            // stop the ranking of the rest.
            try {
                competitionClasses.get(i).setRanks();
            } catch (Exception e) {
                TrialLiveUtil.logError(this.getClass().getName(), "Kann Fahrerreihenfolge für Klasse "
                        + competitionClasses.get(i).getName() + " nicht korrekt setzen.", e);
            }
        }
    }

    /**
     * True as soon as any class is a bambini class. An empty list gives false.
     */
    public boolean hasBambini() {
        boolean isBambini = false;
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).isBambini()) {
                isBambini = true;
                break;
            }
        }
        return isBambini;
    }

    /**
     * True when at least one class whose short name starts with "F-" has no participants yet. It
     * is false when there is no such class.
     */
    public boolean hasFinalistCategory() {
        boolean ret = false;
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getShortName().startsWith("F-")) {
                ret |= competitionClasses.get(i).getParticipants().size() == 0;
                if (ret)
                    break;
            }
        }
        return ret;
    }

    /**
     * True when at least one "F-" class already has participants. With several "F-" classes, this
     * method and hasFinalistCategory can both be true.
     */
    public boolean hasFinalists() {
        boolean ret = false;
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getShortName().startsWith("F-")) {
                ret |= competitionClasses.get(i).getParticipants().size() > 0;
                if (ret)
                    break;
            }
        }
        return ret;
    }

    public void cloneFinalists() {
        // first get actual finalist class, requires finalist class to start with F-
        for (int i = 0; i < competitionClasses.size(); i++) {
            if (competitionClasses.get(i).getShortName().startsWith("F-")) {
                CompetitionClass finalistClass = competitionClasses.get(i);
                // find the class whose short name matches the finalist class without "F-"
                for (int j = 0; j < competitionClasses.size(); j++) {
                    CompetitionClass c = competitionClasses.get(j);
                    // The source class is the one whose short name equals the finalist short name
                    // without its first two characters, for example "F-2" leads to "2".
                    if (c.getShortName().equals(finalistClass.getShortName().substring(2))) {
                        String input = JOptionPane.showInputDialog(TrialLiveWKB.frmTrialliveWKB,
                                String.format(TrialLiveWKB.messages.getString("UIEntry.numFinalists"), c.getName()),
                                TrialLiveWKB.appTitle,
                                JOptionPane.QUESTION_MESSAGE);
                        // Cancelling the dialog, or entering anything other than digits, skips
                        // this class without cloning anyone.
                        if (input != null && input.matches("\\d+")) {
                            int numParticipantsInNewClass = Integer.parseInt(input);
                            if (TrialLiveWKB.debugTL)
                                System.out.println("Fahrer der Klasse " + c.getName() + " klonen");
                            ArrayList<Participant> participants = c.getValidParticipantsSorted();
                            // Takes the top entries of the sorted valid participants. Math.min
                            // caps the count, so asking for 10 from a class of 6 clones all 6.
                            // Each clone is created with the finalist class id, and its id is
                            // added to that class.
                            for (int k = 0; k < Math.min(participants.size(), numParticipantsInNewClass); k++) {
                                finalistClass.addParticipant(participants.get(k).createClone(finalistClass.getId()).getId());
                            }
                            // Ranks are set again after the clones are added, so the finalist
                            // class is ranked with its new participants.
                            finalistClass.setRanks();
                        }
                    }
                }
            }
        }
        // The report is rebuilt once at the end, even when nothing was cloned.
        TrialLiveWKB.report.generateReport();
    }

}
