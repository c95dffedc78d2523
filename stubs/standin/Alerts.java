package standin;

import static standin.StandInServer.Reply.notFound;
import static standin.StandInServer.Reply.utf8;
import static standin.StandInServer.escape;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server's alert parser (proxy.example/NeTr/Parser_Lyon.php) and the
 * operators' disruption pages (www.vialsace.eu/perturbation/, www3.ttc.ca), not their code.
 * Each reply is rendered from the network's file in stubs/data/alertes/: <Network>.txt, UTF-8,
 * one alert a line as "title|detail html"; blank lines and lines starting with # are skipped.
 * An empty file means no alert; a missing file means the site is down (404).
 */
public class Alerts implements StandInServer.Pages {

	/** One alert of the data: its title (plain text) and its detail (html). */
	static class Alert {
		final String title;
		final String detail;

		Alert(String title, String detail) {
			this.title = title;
			this.detail = detail;
		}
	}

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		String host = request.host.toLowerCase();
		if (host.equals("proxy.example") && request.path.equals("/NeTr/Parser_Lyon.php"))
			return lyon(request.param("action"));
		if (host.equals("www.vialsace.eu") && request.path.equals("/perturbation/"))
			return vialsace(request.param("reseau"));
		if (host.equals("www3.ttc.ca") && request.path.equals("/"))
			return toronto();
		return null;
	}

	/** The network's alerts, or null when it has no data file. */
	static List<Alert> alerts(String network) throws IOException {
		File file = StandInServer.data("alertes/" + network + ".txt");
		if (!file.isFile())
			return null;
		List<Alert> alerts = new ArrayList<Alert>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			int bar = line.indexOf('|');
			alerts.add(bar < 0 ? new Alert(line.trim(), "")
					: new Alert(line.substring(0, bar).trim(), line.substring(bar + 1).trim()));
		}
		return alerts;
	}

	/** The app's server: the count (bare digits) or the XML its Lyon parser reads. */
	private StandInServer.Reply lyon(String action) throws IOException {
		if (!action.equals("nb_alertes") && !action.equals("alertes"))
			return null; // other uses of Parser_Lyon.php belong to other areas
		List<Alert> alerts = alerts("Lyon");
		if (alerts == null)
			return notFound();
		if (action.equals("nb_alertes"))
			return utf8("text/plain; charset=UTF-8", String.valueOf(alerts.size()));
		// no DOCTYPE (the app refuses it), no whitespace inside the elements
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<alertes count=\"").append(alerts.size()).append("\">");
		for (Alert a : alerts)
			xml.append("\n<alerte><titre>").append(escape(a.title)).append("</titre><contenu><![CDATA[")
					.append(a.detail).append("]]></contenu></alerte>");
		xml.append("\n</alertes>\n");
		return utf8("text/xml; charset=UTF-8", xml.toString());
	}

	/** The operators' disruption search: reseau 6 Mulhouse, 5 Strasbourg, none all of Vialsace. */
	private StandInServer.Reply vialsace(String reseau) throws IOException {
		String network = reseau.isEmpty() ? "Vialsace" : reseau.equals("6") ? "Mulhouse"
				: reseau.equals("5") ? "Strasbourg" : null;
		List<Alert> alerts = network == null ? new ArrayList<Alert>() : alerts(network);
		if (alerts == null)
			return notFound();
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<title>Perturbations - Vialsace</title></head><body>\n"
				+ "<h1>Perturbations sur le réseau " + (network == null ? "" : network) + "</h1>\n");
		if (alerts.isEmpty()) {
			html.append("<p class=\"noResult\">Aucun résultat ne correspond à votre recherche.</p>\n");
		} else {
			html.append("<div id=\"resultList\">\n");
			for (int i = 0; i < alerts.size(); i++) {
				Alert a = alerts.get(i);
				html.append("<h2><a href=\"./?rub_code=17&amp;pert_id=").append(i + 1).append("\">")
						.append(escape(a.title)).append("</a></h2>\n<ul><li class=\"pert1\">")
						.append(a.detail).append("</li>\n<li class=\"pert2\">Réseau : ").append(network)
						.append("</li></ul>\n");
			}
			html.append("<div class=\"resultFoot\">").append(alerts.size())
					.append(" perturbation(s)</div>\n</div>\n");
		}
		html.append("</body></html>\n");
		return utf8("text/html; charset=UTF-8", html.toString());
	}

	/** TTC's home page, with its service notices (the app ignores the content). */
	private StandInServer.Reply toronto() throws IOException {
		List<Alert> alerts = alerts("Toronto");
		if (alerts == null)
			return notFound();
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<title>TTC</title></head><body>\n<h1>Toronto Transit Commission</h1>\n<ul>\n");
		for (Alert a : alerts)
			html.append("<li><b>").append(escape(a.title)).append("</b> ").append(a.detail).append("</li>\n");
		html.append("</ul>\n</body></html>\n");
		return utf8("text/html; charset=UTF-8", html.toString());
	}
}
