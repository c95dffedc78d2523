/*
 * Downloads a transit network's accessibility pages and turns their HTML into AccesData, with one
 * entry per line and its affected stops, and AccesDetailData, with one entry per unavailable
 * equipment of a station. It does this by splitting the markup on fixed marker strings rather than
 * with an HTML parser. getTclAcces and getTclAccesDetail each fetch a page through UrlHelper and
 * hand it to the matching Parse method. A page carrying the connection-error marker, or any
 * exception thrown while parsing, makes them return null. Both parsers first look for an outage
 * notice in the rendered text and, if it is there, return one fixed entry instead of parsing.
 */
package torrelor.app.NextTransport.common;

import android.text.Html;
import android.util.Log;

import java.net.URLEncoder;

import torrelor.app.NextTransport.acces.AccesData;
import torrelor.app.NextTransport.acces.AccesDetailData;

public class TclParseHelper
{
	/**
	 * Tag used by every Log.v call in this class.
	 */
	public static final String LOG_TAG   = "NextTransport";


	/**
	 * @return Les lignes d'accessibilité du réseau TCL
	 */
	public static AccesData getTclAcces()
	{
		String adresse_tcl = "http://www.acces.tcl.fr";

		AccesData acces_data = null;

		Log.v(LOG_TAG, "TclParseHelper - getTCLAcces input");

		// Starts empty so that a failed download still leaves a string to check; parsing an empty
		// page throws at its first array access, and the method then returns null.
		String page_xml = "";

		try {
			// On télécharge la page de la liste de toutes les lignes
			page_xml = UrlHelper.downloadStringEncodage(adresse_tcl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A page carrying this marker counts as a connection failure and yields null without
		// parsing.
		if (page_xml.contains("oupsConnectionError")) {
			// Probleme de connexion
			Log.v(LOG_TAG, "oupsConnectionError");
			acces_data = null;

		} else {
			// Any exception from parsing, such as a page lacking an expected marker, is caught
			// here and leaves acces_data null.
			try {
				acces_data = ParseTclAccesResults(page_xml);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 

		return acces_data;
	}

	/**
	 * @param page_xml 
	 * @return Liste des lignes avec ascenseur ou adaptées
	 */
	protected static AccesData ParseTclAccesResults(final String page_xml) {

		// Markers the page is cut on; each split keeps the text after a marker (index 1) or before
		// it (index 0), so every step depends on the site's exact markup.
		final String item_split_lvel0        = "class=\"dateDonnees\"";
		final String item_split_lvel1        = "<span class=\"ligne\">";
		final String item_split_lvel2        = "<span class=\"texteTable\">";
		final String item_split_alt          = "alt=\"";
		// Matched without its first letter, so the test does not depend on how that letter is
		// written.
		final String item_split_none_dispo   = "quipements sont disponibles";
		final String item_split_fromFin_ligne= "\"/>";
		final String item_split_fromFin      = "</span>";
		final String item_split_adresse      = "\">";
		final String item_split_adresse_fin  = "</a>";
		final String item_split_url          = "href=\"../";
		final String item_split_exit         = "\"";
		final String item_split_station_url  = "Station=";
		// Status given to every line by addLigne, whatever alerts follow.
		final String none_dispo              = "Tous les équipements sont disponibles\n";

		String temp;
		AccesData acces_data = new AccesData();

		// Rendered text is used only to detect the outage notice; all parsing below works on the
		// raw markup.
		String toParse=Html.fromHtml(page_xml).toString();

		// On an outage notice the result is one placeholder line whose only stop holds the contact
		// message, and nothing else is parsed.
		if (toParse.contains("momentanément indisponible")) {
			final String temp_ligne = "Service momentanément indisponible : ";
			final String temp_statut = "Vous pouvez contacter le Serveur Vocal de la TCL-Accessibilité au 04 26 10 12 12 (prix d'un appel local) pour connaître la disponibilité des équipements :";
			acces_data.addLigne(temp_ligne, none_dispo);
			acces_data.addArretToLastLigne(temp_statut, " ");
			return acces_data;
		}

		String[] tabCurStringAlertes = new String[20];

		// Limit 3: only the part between the first and second date markers is used. A page without
		// that marker throws here, and the caller catches it.
		String[] tabCurString = page_xml.split(item_split_lvel0,3);

		// Limit 19 yields at most 18 line blocks (indexes 1 to 18); if the page has more lines,
		// block 18 holds all the remaining markup and only its first line is read.
		String[] tabCurStringItem = tabCurString[1].split(item_split_lvel1,19);

		Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults split1 done");

		int kResult = 0;
		boolean GoOnDel;
		String PlusUn;
		String temp1;
		int cmpt;
		String url;
		// Index 0 is the text before the first line marker and is skipped.
		for (int k = 1; k < tabCurStringItem.length; k++) {
			try {
				// The line label is the image alt text followed by the text between the end of the
				// image tag and the next tag, with trailing whitespace removed and entities
				// unescaped.
				temp1 = tabCurStringItem[k].split(item_split_alt)[1];
				temp = temp1.split(item_split_fromFin_ligne)[0];
				temp = Html.fromHtml(temp).toString();
				temp1 = tabCurStringItem[k].split(item_split_fromFin_ligne)[1].split("<")[0];

				//effacement des espaces en fin de chaîne
				GoOnDel=false;
				// Trims trailing spaces, newlines, tabs and carriage returns one at a time, at
				// most 1000; e.g. 'Ligne A \r\n' becomes 'Ligne A'. An empty fragment makes
				// substring throw, and the catch then names the line 'Ligne'.
				cmpt=0;
				PlusUn = temp1.substring(temp1.length()-1, temp1.length());
				if (PlusUn.contentEquals(" ") 
						|| PlusUn.contentEquals("\n")
						|| PlusUn.contentEquals("\t")
						|| PlusUn.contentEquals("\r"))
					GoOnDel=true;
				while (GoOnDel && cmpt<1000){
					temp1 = temp1.substring(0, temp1.length()-1);
					cmpt++;
					PlusUn = temp1.substring(temp1.length()-1, temp1.length());
					if (PlusUn.contentEquals(" ") 
							|| PlusUn.contentEquals("\n")
							|| PlusUn.contentEquals("\t")
							|| PlusUn.contentEquals("\r"))
						GoOnDel=true;
					else
						GoOnDel=false;
				}

				temp1 = Html.fromHtml(temp1).toString();
				temp = temp.concat(temp1);
			} catch (Exception e) {
				// Any failure while extracting the label falls back to this generic name, and the
				// line is still added.
				temp = "Ligne";
				e.printStackTrace();
			}
			Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults Ligne ="+temp);	
			// Added before its alerts are parsed, so the stops added below come after this line in
			// acces_data.
			acces_data.addLigne(temp, none_dispo);

			// Blocks announcing that all equipment is available get no stops; the others are split
			// into at most 18 stop entries.
			if (!tabCurStringItem[k].contains(item_split_none_dispo)) {
				try {
					tabCurStringAlertes = tabCurStringItem[k].split(item_split_lvel2,19);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.v(LOG_TAG, "TclParseHelper - tabCurStringAlertes.length : "+String.valueOf(tabCurStringAlertes.length));
				for (int k1=1;k1<tabCurStringAlertes.length;k1++) {
					try {
						// Stop name: the link text after the first tag end and before the
						// following </a>.
						temp=tabCurStringAlertes[k1].split(item_split_adresse)[1].split(item_split_adresse_fin)[0];
						//effacement des espaces en fin de chaîne
						GoOnDel=false;
						cmpt=0;
						PlusUn = temp.substring(temp.length()-1, temp.length());
						if (PlusUn.contentEquals(" ") 
								|| PlusUn.contentEquals("\n")
								|| PlusUn.contentEquals("\t")
								|| PlusUn.contentEquals("\r"))
							GoOnDel=true;
						while (GoOnDel && cmpt<1000){
							temp = temp.substring(0, temp.length()-1);
							cmpt++;
							PlusUn = temp.substring(temp.length()-1, temp.length());
							if (PlusUn.contentEquals(" ") 
									|| PlusUn.contentEquals("\n")
									|| PlusUn.contentEquals("\t")
									|| PlusUn.contentEquals("\r"))
								GoOnDel=true;
							else
								GoOnDel=false;
						}

						// Status text: from the first </span> of the entry up to </li>, trimmed in
						// the same way.
						temp1=tabCurStringAlertes[k1].split(item_split_fromFin)[1].split("</li>")[0];
						//effacement des espaces en fin de chaîne
						GoOnDel=false;
						cmpt=0;
						PlusUn = temp1.substring(temp1.length()-1, temp1.length());
						if (PlusUn.contentEquals(" ") 
								|| PlusUn.contentEquals("\n")
								|| PlusUn.contentEquals("\t")
								|| PlusUn.contentEquals("\r"))
							GoOnDel=true;
						while (GoOnDel && cmpt<1000){
							temp1 = temp1.substring(0, temp1.length()-1);
							cmpt++;
							PlusUn = temp1.substring(temp1.length()-1, temp1.length());
							if (PlusUn.contentEquals(" ") 
									|| PlusUn.contentEquals("\n")
									|| PlusUn.contentEquals("\t")
									|| PlusUn.contentEquals("\r"))
								GoOnDel=true;
							else
								GoOnDel=false;
						}

						temp = Html.fromHtml(temp).toString();
						temp1 = Html.fromHtml(temp1).toString();

						Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults before urlParse");

						// The href after '../' is unescaped, cut before 'Station=', and given that
						// parameter again with the encoded stop name; e.g. 'Page.aspx?Station=X'
						// with the name 'Place A' gives 'Page.aspx?Station=Place+A'.
						url=tabCurStringAlertes[k1].split(item_split_url)[1].split(item_split_exit)[0];
						url = Html.fromHtml(url).toString();
						url=url.split(item_split_station_url,2)[0];
						url=url.concat(item_split_station_url+URLEncoder.encode(temp));

						Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults url :"+url);

						acces_data.addArretToLastLigneWithUrl(temp, temp1, url);
					} catch (Exception e){
						e.printStackTrace();
						break;
					}
				}
			}
			kResult++;
		}

		Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults return : "+String.valueOf(acces_data.getSize()));
		return acces_data;
	}

	/**
	 * @param adr 
	 * @return DetailData
	 */
	public static AccesDetailData getTclAccesDetail(String adr)
	{

		Log.v(LOG_TAG, "TclParseHelper - getTCLAccesDetail input");

		Log.v(LOG_TAG, "TclParseHelper - getTCLAccesDetail adress"+adr);

		AccesDetailData acces_detail_data = null;
		// Same fallback as getTclAcces: a failed download leaves an empty page, parsing it throws,
		// and the method returns null.
		String page_xml = "";

		try {
			// On télécharge la page de détail de la station
			page_xml = UrlHelper.downloadStringEncodage(adr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (page_xml.contains("oupsConnectionError")) {
			// Probleme de connexion
			Log.v(LOG_TAG, "oupsConnectionError");
			acces_detail_data = null; 

		} else {
			try {
				acces_detail_data = ParseTclAccesDetailResults(page_xml);
			} catch (Exception e) {
				e.printStackTrace();
			}								
		}

		return acces_detail_data;
	}


	/**
	 * @param page_xml 
	 * @return Détails des équipements indisponibles de la station
	 */
	protected static AccesDetailData ParseTclAccesDetailResults(String page_xml) {
		Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesDetailsResults input");

		final String item_split_station_lvel0        = "class=\"titreMenu\"";
		final String item_split_station_lvel1        = "</tbody>";
		final String item_split_station              = "<span id=\"lblStation\">";
		final String item_split_fromFin              = "</span";
		final String item_split_DateModification     = "<span id=\"lblDateDonnes\">";
		final String item_split_TitreEqpt            = "class =\"titreEqptIndispo\">";
		final String item_split_DetailEqpt              = "<li";
		final String item_split_detail               = "</span>" ;
		final String item_split_suite_detail         = "</li>";
		final String item_split_none_dispo           = "quipements sont disponibles";
		final String item_split_EqptName             = "Equipement :";
		final String item_split_Cause                = "Cause :";
		final String item_split_MoyenDeSubstitution  = "Moyen de Substitution :";
		final String item_split_RemiseEnService      = "Remise en service pr";
		final String item_split_suite_RemiseEnService= "<br";

		AccesDetailData acces_detail_data = new AccesDetailData();
		String temp = "";
		String temp2 = "";

		String toParse=Html.fromHtml(page_xml).toString();

		// An outage notice yields a single detail entry holding the contact message.
		if (toParse.contains("momentanément indisponible")) {
			String temp1 = "Service momentanément indisponible : ";
			String temp3 = "Vous pouvez contacter le Serveur Vocal de la TCL-Accessibilité au 04 26 10 12 12 (prix d'un appel local) pour connaître la disponibilité des équipements :";
			acces_detail_data.addDetail(temp1, temp3);

		} else {
			String[] tabStringTemp = new String[20];

			Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesDetailsResults before split0");
			// Keeps the region between the first titreMenu marker and the next </tbody>; a page
			// without the first marker throws here, and getTclAccesDetail turns that into null.
			String[] tabCurString = page_xml.split(item_split_station_lvel0,3);
			tabCurString = tabCurString[1].split(item_split_station_lvel1,3);

			try {
				// Header entry: 'Station ' plus the station span, then 'Dernière mise à jour '
				// plus the date span. If either span is missing, the title falls back to 'Station'
				// and the date keeps whatever was set before the failure, possibly empty.
				temp = tabCurString[0].split(item_split_station)[1].split(item_split_fromFin)[0];
				temp = Html.fromHtml(temp).toString();
				temp=("Station ").concat(temp);
				temp2 = tabCurString[0].split(item_split_DateModification)[1].split(item_split_fromFin)[0];
				temp2 = Html.fromHtml(temp2).toString();
				temp2=("Dernière mise à jour ").concat(temp2+"\n");
			} catch (Exception e) {
				temp = "Station";
				e.printStackTrace();
			}

			acces_detail_data.addDetail(temp, temp2);
			// Each equipment block begins at an unavailable-equipment title; limit 19 allows at
			// most 18 blocks, and the text before the first title is skipped.
			String[] tabCurStringItem = tabCurString[0].split(item_split_TitreEqpt,19);


			Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults split1 done");

			int kResult = 0;
			for (int k = 1; k < tabCurStringItem.length; k++) {
				// Reset for each block, because the field texts of one equipment are appended to
				// it.
				temp2 = "";
				Log.v(LOG_TAG, "TclParseHelper - ParseTclAccesResults splitk done ="+String.valueOf(k));
				try {
					// The title is the block text up to its first </span>; any failure gives
					// 'Equipement indisponible'.
					temp = tabCurStringItem[k].split(item_split_detail)[0];
					temp = Html.fromHtml(temp).toString();
				} catch (Exception e) {
					temp = "Equipement indisponible";
					e.printStackTrace();
				}
				if (!tabCurStringItem[k].contains(item_split_none_dispo)) {
					try{
						// Limit 20 gives at most 19 list items. Each item is tested for all four
						// labels, and every match appends a bold heading plus the value after the
						// item's first </span>, so one equipment can contribute several fields.
						String[] tabCurStringLigne = tabCurStringItem[k].split(item_split_DetailEqpt,20);
						for (int kk = 0; kk < tabCurStringLigne.length; kk++) {

							if (tabCurStringLigne[kk].contains(item_split_EqptName)) {
								tabStringTemp[0] = tabCurStringLigne[kk].split(item_split_detail)[1].split(item_split_suite_detail)[0];
								// &nbsp; entities and one leading space are removed from the
								// equipment name.
								tabStringTemp[0] = tabStringTemp[0].replace("&nbsp;", "");
								if (tabStringTemp[0].startsWith(" ", 0)) tabStringTemp[0]=tabStringTemp[0].substring(1);
								temp2 = temp2.concat("<b>Equipement : </b>\n"+tabStringTemp[0]+"\n\n");
							}
							else{
								tabStringTemp[0] = "";
							}
							if ( tabCurStringLigne[kk].contains(item_split_Cause)) {
								tabStringTemp[1] = tabCurStringLigne[kk].split(item_split_detail)[1].split(item_split_suite_detail)[0];
								temp2 = temp2.concat("<b>Cause : </b>\n"+tabStringTemp[1]+"\n\n");
							}
							else {
								tabStringTemp[1] = "";
							}
							if (tabCurStringLigne[kk].contains(item_split_MoyenDeSubstitution)) {
								tabStringTemp[2] = tabCurStringLigne[kk].split(item_split_detail)[1].split(item_split_suite_detail)[0];
								temp2 = temp2.concat("<b>Conséquence/Moyen de substitution : </b>\n"+tabStringTemp[2]+"\n\n");
							}
							else {
								tabStringTemp[2] = "";
							}
							if (tabCurStringLigne[kk].contains(item_split_RemiseEnService)) {
								// Unlike the other fields, the return-to-service value ends at the
								// first '<br' rather than at '</li>'.
								tabStringTemp[3] = tabCurStringLigne[kk].split(item_split_detail)[1].split(item_split_suite_RemiseEnService)[0];
								temp2 = temp2.concat("<b>Remise en service : </b>\n"+tabStringTemp[3]+"\n\n");
							}
							else {
								tabStringTemp[3] = "";
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A block with no recognised field, including one reporting that all equipment is
				// available, gets 'Aucun détail'.
				if (temp2.equals("")) temp2="Aucun détail";

				acces_detail_data.addDetail(temp, temp2);
				kResult++;
			}
		}
		return acces_detail_data;
	}
}
