package standin;

import static standin.StandInServer.Reply.notFound;
import static standin.StandInServer.Reply.text;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TCL's accessibility site (www.acces.tcl.fr, the list of the lines' stations whose
 * lifts or escalators are out of order, and acces.tcl.preprod.navitia.com, one station's
 * equipment), not their code. Both pages are rendered from stubs/data/acces/: lignes.txt
 * ("date|...", an optional "charset|..." of the pages, UTF-8 without it, then "code|name|route"
 * a line, in page order) and equipements.txt
 * ("line code|station|equipment|state|cause|substitution|back in service", state "disponible" or
 * "indisponible"); blank lines and lines starting with # are skipped. Without lignes.txt the
 * site is down (404); a station with no equipment in the data is unknown (404).
 */
public class Acces implements StandInServer.Pages {

	/** One lift or escalator of a station on a line. */
	static class Equipement {
		final String ligne, station, nom, cause, substitution, remise;
		final boolean disponible;

		Equipement(String[] f) {
			ligne = field(f, 0);
			station = field(f, 1);
			nom = field(f, 2);
			disponible = !field(f, 3).equals("indisponible");
			cause = field(f, 4);
			substitution = field(f, 5);
			remise = field(f, 6);
		}

		private static String field(String[] f, int i) {
			return i < f.length ? f[i].trim() : "";
		}
	}

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		String host = request.host.toLowerCase();
		if (host.equals("www.acces.tcl.fr") && (request.path == null || request.path.isEmpty() || request.path.equals("/")))
			return liste();
		if (host.equals("acces.tcl.preprod.navitia.com") && request.path.equals("/Station.aspx"))
			return station(request.param("Station"));
		return null;
	}

	/** The data file's rows split on "|" (empty trailing fields kept), or null when it is missing. */
	static List<String[]> rows(String name) throws IOException {
		File file = StandInServer.data("acces/" + name);
		if (!file.isFile())
			return null;
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	static List<Equipement> equipements() throws IOException {
		List<Equipement> list = new ArrayList<Equipement>();
		List<String[]> rows = rows("equipements.txt");
		for (String[] f : rows == null ? new ArrayList<String[]>() : rows)
			list.add(new Equipement(f));
		return list;
	}

	/** The date of the data: the "date|..." row of lignes.txt. */
	static String date(List<String[]> lignes) {
		for (String[] f : lignes)
			if (f[0].equals("date"))
				return f[1];
		return "";
	}

	/** The charset of the pages: the "charset|..." row of lignes.txt, else UTF-8. */
	static Charset charset(List<String[]> lignes) {
		for (String[] f : lignes)
			if (f[0].equals("charset"))
				return Charset.forName(f[1]);
		return StandardCharsets.UTF_8;
	}

	/** The list page: every line, with its stations that have equipment out of order. */
	private StandInServer.Reply liste() throws IOException {
		List<String[]> lignes = rows("lignes.txt");
		if (lignes == null)
			return notFound();
		List<Equipement> equipements = equipements();
		StringBuilder html = new StringBuilder(head("TCL - Accessibilité du réseau", charset(lignes)));
		html.append("<h1>Accessibilité des stations</h1>\n<p class=\"dateDonnees\">Données du ")
				.append(escape(date(lignes))).append("</p>\n<div class=\"lignes\">\n");
		for (String[] l : lignes) {
			if (l[0].equals("date") || l[0].equals("charset"))
				continue;
			html.append("<span class=\"ligne\"><img src=\"/images/lignes/").append(l[0]).append(".png\" alt=\"")
					.append(escape(l[1])).append("\"/>&nbsp;: ").append(escape(l[2])).append("</span>\n");
			// stations of the line in data order, each with its count of equipment out of order
			List<String> stations = new ArrayList<String>();
			List<Integer> counts = new ArrayList<Integer>();
			for (Equipement e : equipements) {
				if (!e.ligne.equals(l[0]) || e.disponible)
					continue;
				int i = stations.indexOf(e.station);
				if (i < 0) {
					stations.add(e.station);
					counts.add(1);
				} else {
					counts.set(i, counts.get(i) + 1);
				}
			}
			if (stations.isEmpty()) {
				html.append("<p class=\"info\">Tous les équipements sont disponibles</p>\n");
				continue;
			}
			html.append("<ul>\n");
			for (int i = 0; i < stations.size(); i++) {
				int n = counts.get(i);
				html.append("<li><span class=\"texteTable\"><a href=\"../Station.aspx?Station=")
						.append(URLEncoder.encode(stations.get(i), StandardCharsets.UTF_8)).append("&amp;Ligne=")
						.append(l[0]).append("\">").append(escape(stations.get(i))).append("</a></span> ").append(n)
						.append(n == 1 ? " équipement indisponible" : " équipements indisponibles").append("</li>\n");
			}
			html.append("</ul>\n");
		}
		html.append("</div>\n</body></html>\n");
		return text(html.toString(), charset(lignes));
	}

	/** One station's page: its equipment out of order, on every line. */
	private StandInServer.Reply station(String station) throws IOException {
		List<String[]> lignes = rows("lignes.txt");
		if (lignes == null)
			return notFound();
		List<Equipement> all = new ArrayList<Equipement>();
		for (Equipement e : equipements())
			if (e.station.equals(station))
				all.add(e);
		if (all.isEmpty())
			return notFound();
		StringBuilder html = new StringBuilder(head("TCL - " + station, charset(lignes)));
		html.append("<div class=\"titreMenu\">Accessibilité de la station</div>\n<table class=\"detail\"><tbody>\n")
				.append("<tr><td>Station : <span id=\"lblStation\">").append(escape(station)).append("</span></td></tr>\n")
				.append("<tr><td>Données du <span id=\"lblDateDonnes\">").append(escape(date(lignes)))
				.append("</span></td></tr>\n");
		boolean aucun = true;
		for (Equipement e : all) {
			if (e.disponible)
				continue;
			aucun = false;
			html.append("<tr><td><span class =\"titreEqptIndispo\">").append(escape(e.nom)).append("</span>\n<ul>")
					.append(field("Equipement : ", e.nom + " (" + nomLigne(lignes, e.ligne) + ")", "</li>"))
					.append(field("Cause : ", e.cause, "</li>"))
					.append(field("Moyen de Substitution : ", e.substitution, "</li>"))
					.append(field("Remise en service prévue : ", e.remise, "<br/></li>"))
					.append("</ul></td></tr>\n");
		}
		if (aucun)
			html.append("<tr><td><span class =\"titreEqptIndispo\">Équipements</span>\n")
					.append("<p>Tous les équipements sont disponibles</p></td></tr>\n");
		html.append("</tbody></table>\n</body></html>\n");
		return text(html.toString(), charset(lignes));
	}

	private static String field(String label, String value, String end) {
		if (value.isEmpty())
			return "";
		return "<li><span class=\"libelle\">" + label + "</span>" + escape(value) + end + "\n";
	}

	private static String nomLigne(List<String[]> lignes, String code) {
		for (String[] l : lignes)
			if (l[0].equals(code))
				return l[1];
		return code;
	}

	private static String head(String title, Charset charset) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"" + charset.name() + "\"><title>" + escape(title)
				+ "</title></head><body>\n";
	}

	private static String escape(String text) {
		return StandInServer.escape(text).replace("\"", "&quot;").replace("'", "&#039;");
	}
}
