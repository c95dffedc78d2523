package torrelor.app.NextTransport.alertes;

public class Alerte {

	private String objet;
	private String detail;
	private int num;
	private int id;
	
	public Alerte(int id,int num,String objet, String detail) {
		this.objet = objet;
		this.detail = detail;
		this.num = num;
		this.id = id;
	}

	/**
	 * @param objet the objet to set
	 */
	public void setObjet(String objet) {
		this.objet = objet;
	}

	/**
	 * @return the objet
	 */
	public String getObjet() {
		return objet;
	}
	
	public int getObjetLigneTitleLength() {
		int cIndex = objet.indexOf(":");
		return cIndex == -1 ? objet.length() : objet.indexOf(":");
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
}
