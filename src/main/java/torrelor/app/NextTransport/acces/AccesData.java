/*
 * Holds accessibility status data as a two-level list: lines, each with a name and a status, and
 * under each line its stops. Each stop has a name, a status, an optional details URL, an id and a
 * position slot. Builders append a line first and then append stops to whichever line was added
 * last, so calls must follow that order. Readers look up a stop by line index and stop index, and
 * fall back to the line's own status or a sentinel when the line has no stops. Missing entries
 * come back as -200, an empty string or null, depending on the method.
 */
package torrelor.app.NextTransport.acces;

import java.util.ArrayList;

public class AccesData {
    /**
     * Insertion order gives the line index used by every lookup below.
     */
    ArrayList<AccesLigneDataObj> m_accesLigneData = new ArrayList<AccesLigneDataObj>();
    /**
     * Counts the lines added, which always equals the list size, and becomes the next line's id.
     */
    int m_nLignes = 0;

    public void addLigne(String nom, String statutStr) {
        m_accesLigneData.add(new AccesLigneDataObj(m_nLignes, nom, statutStr));
        m_nLignes++;
    }

    public void addArretToLastLigne(String nom, String statutStr) {
        // Needs at least one line already added; on an empty list get(-1) throws
        // IndexOutOfBoundsException.
        m_accesLigneData.get(m_accesLigneData.size() - 1).addArret(nom, statutStr);
    }

    public void addArretToLastLigneWithUrl(String nom, String statutStr, String urlDetails) {
        // Passes the last line's index so the stop id can encode it. For example, with 3 lines
        // added, the new stop belongs to line index 2.
        m_accesLigneData.get(m_accesLigneData.size() - 1).addArretWithUrl(m_nLignes - 1, nom, statutStr,urlDetails);
    }

    public int getSize() {
        return m_accesLigneData.size();
    }

    public String[] getLignesStr() {
        String[] listeLignesStr = new String[m_accesLigneData.size()];
        for (int i = 0; i < m_accesLigneData.size(); i++) {
            listeLignesStr[i] = m_accesLigneData.get(i).getNom();
        }
        // With no lines, the empty array is replaced by null, so callers must check for null
        // rather than for length zero.
        if (m_accesLigneData.size() <= 0) { listeLignesStr = null; }
        return listeLignesStr;
    }

    public String[] getFormattedArretsStr() {
        String[] listeArretsStr = new String[m_accesLigneData.size()];
        for (int i = 0; i < m_accesLigneData.size(); i++) {
            // A line with no stops shows its own status in place of a stop list. Otherwise its
            // stops are joined, each as name - status followed by a blank line.
            if (m_accesLigneData.get(i).getSize() < 1)
                listeArretsStr[i] = m_accesLigneData.get(i).getStatut();
            else
                listeArretsStr[i] = m_accesLigneData.get(i).getFormattedArretsStr();
        }
        if (m_accesLigneData.size() <= 0) { listeArretsStr = null; }
        return listeArretsStr;
    }

    public int getNumberOfArrets(int id) {
        // A line index at or past the end reports 0 stops.
        if (m_accesLigneData.size() <= id) { return 0; }
        else return m_accesLigneData.get(id).getSize();
    }

    public String getFormattedArretStr(int id, int jd) {
        String out = "";
        // A line index at or past the end gives an empty string, and a line without stops gives
        // its status. A stop index past the end of a non-empty line gives an empty string from the
        // line object.
        if (m_accesLigneData.size() > id) {
            if (m_accesLigneData.get(id).getSize() < 1)
                out = m_accesLigneData.get(id).getStatut();
            else
                out = m_accesLigneData.get(id).getFormattedArretStr(jd);
        }

        return out;
    }

    public String getUrlDetails(int id, int jd) {
        String out = "";
        if (m_accesLigneData.size() > id) {
            // A line without stops has no URL, so the empty string is returned here instead of the
            // single space the line object would give.
            if (m_accesLigneData.get(id).getSize() < 1)
                out = "";
            else
                out = m_accesLigneData.get(id).getUrl(jd);
        }

        return out;
    }

    public int getId(int id, int jd) {
        // -200 is the not-found value for both id and position, and it matches the default of an
        // unset stop field.
        int out = -200;
        if (m_accesLigneData.size() > id) {
            if (m_accesLigneData.get(id).getSize() < 1)
                out = -200;
            else
                out = m_accesLigneData.get(id).getId(jd);
        }

        return out;
    }

    public int getPos(int id, int jd) {
        int out = -200;
        if (m_accesLigneData.size() > id) {
            if (m_accesLigneData.get(id).getSize() < 1)
                out = -200;
            else
                out = m_accesLigneData.get(id).getPos(jd);
        }

        return out;
    }

    public int setPos(int id, int jd, int pos) {
        // Returns -1 when the line is missing or has no stops, and otherwise the stop's result,
        // which is 0. A stop index past the end of a non-empty line also returns 0 and stores
        // nothing.
        int out = 0;
        if (m_accesLigneData.size() <= id) {
            out = -1;
        } else {
            if (m_accesLigneData.get(id).getSize() < 1)
                out = -1;
            else
                out= m_accesLigneData.get(id).setPos(jd,pos);
        }

        return out;
    }

    /**
     * One line: its stops in insertion order, plus a counter used to number them.
     */
    public class AccesLigneDataObj {
        /**
         * Starts at 0 and counts the stops added, so it is the next stop's index within the line.
         */
        int m_nArrets;
        ArrayList<AccesArretObj> m_accesArretObj = new ArrayList<AccesArretObj>();
        String m_statut = "";
        String m_nom = "";
        int m_id = -200;

        AccesLigneDataObj(int id, String nom, String statutStr) {
            m_id = id;
            m_nom = nom;
            m_statut = statutStr;
        }

        public String getNom() {
            return m_nom;
        }

        public String getStatut() {
            return m_statut;
        }

        public int getId() {
            return m_id;
        }

        public int getSize() {
            return m_accesArretObj.size();
        }

        public void addArret(String nom, String statutStr) {
            m_accesArretObj.add(new AccesArretObj(m_nArrets, nom, statutStr));
            m_nArrets++;
        }

        public void addArretWithUrl(int iLigne, String nom, String statutStr, String urlDetails) {
            // Worked example: line index 1 with 4 stops already added gives id 1*100+4 = 104. Ids
            // built this way stay distinct across lines only while each line has fewer than 100
            // stops.
            m_accesArretObj.add(new AccesArretObj(iLigne * 100 + m_nArrets, nom, statutStr, urlDetails));
            m_nArrets++;
        }

        public String getFormattedArretsStr() {
            String listeArretsStr = "";
            if (m_accesArretObj.size() >= 1) {
                for (int i = 0; i < m_accesArretObj.size(); i++) {
                    listeArretsStr = listeArretsStr.concat(m_accesArretObj.get(i).getNom() + " - " + m_accesArretObj.get(i).getStatut() + "\n" + "\n");
                }
            } else {
                // An empty line yields a single space, not an empty string.
                listeArretsStr = " ";
            }
            return listeArretsStr;
        }

        public String getFormattedArretStr(int id) {
            String listeArretsStr = "";
            if (m_accesArretObj.size() < 1) {
                listeArretsStr = " ";
            } else {
                // An index past the end leaves the empty string, while an empty line gives the
                // single space above.
                if (m_accesArretObj.size() > id)
                    listeArretsStr = m_accesArretObj.get(id).getNom() + " - " + m_accesArretObj.get(id).getStatut() + "\n";
            }
            return listeArretsStr;
        }

        public String getUrl(int id) {
            String UrlStr = "";
            if (m_accesArretObj.size() < 1) {
                UrlStr = " ";
            } else {
                if (m_accesArretObj.size() > id)
                    UrlStr = m_accesArretObj.get(id).getUrl();
            }
            return UrlStr;
        }

        public int getId(int jd) {
            int objId = -200;
            if (m_accesArretObj.size() >= 1) {
                if (m_accesArretObj.size() > jd) {
                    objId = m_accesArretObj.get(jd).getId();
                }
            }
            return objId;
        }

        public int setPos(int jd, int pos) {
            int er = 0;
            if (m_accesArretObj.size() < 1) {
                er = -1;
            } else {
                if (m_accesArretObj.size() > jd) {
                    er = m_accesArretObj.get(jd).SetPos(pos);
                }
            }
            return er;
        }

        public int getPos(int jd) {
            int objId = -200;
            if (m_accesArretObj.size() >= 1) {
                if (m_accesArretObj.size() > jd) {
                    objId = m_accesArretObj.get(jd).getPos();
                }
            }
            return objId;
        }
    }

    /**
     * One stop. Its id and position default to -200 until set, and its URL stays empty when it is
     * built with the three-argument constructor.
     */
    public class AccesArretObj {
        String m_urlAdress = "";
        String m_statut = "";
        String m_nom = "";
        int m_id = -200;
        int m_pos = -200;

        AccesArretObj(int id, String nom, String statutStr) {
            m_id = id;
            m_nom = nom;
            m_statut = statutStr;
        }

        AccesArretObj(int id, String nom, String statutStr, String urlAdress) {
            m_id = id;
            m_nom = nom;
            m_statut = statutStr;
            m_urlAdress = urlAdress;
        }

        void SetUrl(String urlAdress) {
            m_urlAdress = urlAdress;
        }

        /**
         * Always stores pos and reports 0.
         */
        int SetPos(int pos){
            int er = 0;
            m_pos = pos;
            return er;
        }

        public String getNom() {
            return m_nom;
        }

        public String getStatut() {
            return m_statut;
        }

        public int getId() {
            return m_id;
        }

        public int getPos() {
            return m_pos;
        }

        String getUrl() {
            return m_urlAdress;
        }
    }

}
