/*
 * Collects an ordered list of name and status pairs for one access details page, numbering each
 * entry by insertion order. It returns an entry's status or name by its index.
 */
package torrelor.app.NextTransport.acces;

import java.util.ArrayList;

public class AccesDetailData {

    ArrayList<AccesDetailDataObj> m_accesDetailData = new ArrayList<AccesDetailDataObj>();
    /**
     * Counts the entries added and becomes the next entry's id.
     */
    int m_nLignes = 0;

    public void addDetail(String nom, String statutStr) {
        m_accesDetailData.add(new AccesDetailDataObj(m_nLignes, nom, statutStr));
        m_nLignes++;
    }

    public int getSize() {
        return m_accesDetailData.size();
    }

    public String getFormattedArretStr(int id) {
        String out = "";
        if (m_accesDetailData.size() >= id - 1) {
            // Returns the status text only; fillData in AccesDetails pairs it with
            // getFormattedNomStr at the same index to build one row.
            out = m_accesDetailData.get(id).getStatut();
        }
        return out;
    }

    public String getFormattedNomStr(int id) {
        String out = "";
        if (m_accesDetailData.size() >= id - 1) {
            out = m_accesDetailData.get(id).getNom();
        }
        return out;
    }

    public class AccesDetailDataObj {
        int m_nArrets;
        String m_statut = "";
        String m_nom = "";
        int m_id = -200;

        AccesDetailDataObj(int id, String nom, String statutStr) {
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
    }
}
