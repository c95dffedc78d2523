package standin;

import static standin.StandInServer.Reply.notFound;
import static standin.StandInServer.escape;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the itinerary searches of Soléa (www.solea.info/arret.html, Mulhouse) and of the
 * Alsace planner (www.vialsace.eu/ri/index.asp, Strasbourg and Vialsace), not their code. Each page
 * is computed from the request and the small networks in stubs/data/itineraires/ (see its
 * README.txt): the stops whose names hold the typed words, and trips between the requested stops
 * from the requested time on the data's lines, direct or with one change (no full planner). Pages
 * are sent in ISO-8859-1, the charset the app reads them in, with the markers its parsers look for.
 * A missing data folder means the site is down (404).
 */
public class ItinerairesAlsace implements StandInServer.Pages {

	/** Minutes needed to change lines at a stop. */
	static final int CHANGE_MINUTES = 2;
	/** Trips listed for one search. */
	static final int TRIPS = 3;

	/** A stop, or for Mulhouse also a public place or an address reached on foot from a stop. */
	static class Stop {
		String id, type, name, code, near;
		int walk;
	}

	/** A line running all day in both directions. */
	static class Line {
		String name, mode, network;
		int headway, offset;
		List<String> stops = new ArrayList<String>();
		List<Integer> minutes = new ArrayList<Integer>();
	}

	/** Stops and lines of one or more data folders. */
	static class Network {
		Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
		List<Line> lines = new ArrayList<Line>();
	}

	/** One part of a trip: a ride on a line, or a walk when line is null. */
	static class Leg {
		Line line;
		Stop from, to;
		String terminus;
		int dep, arr;
	}

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		String host = request.host.toLowerCase();
		if (host.equals("www.solea.info") && request.path.equals("/arret.html"))
			return solea(request);
		if (host.equals("www.vialsace.eu") && request.path.equals("/ri/index.asp"))
			return vialsace(request);
		return null;
	}

	// ---------------------------------------------------------------- data

	static Network load(String... cities) throws IOException {
		Network n = new Network();
		for (String city : cities) {
			for (String[] f : rows(StandInServer.data("itineraires/" + city + "/arrets.txt"))) {
				Stop s = new Stop();
				s.id = f[0];
				s.type = f[1];
				s.name = f[2];
				s.code = field(f, 3);
				s.near = field(f, 4);
				s.walk = field(f, 5).isEmpty() ? 0 : Integer.parseInt(field(f, 5));
				n.stops.put(s.id, s);
			}
			for (String[] f : rows(StandInServer.data("itineraires/" + city + "/lignes.txt"))) {
				Line l = new Line();
				l.name = f[0];
				l.mode = f[1];
				l.network = f[2];
				l.headway = Integer.parseInt(f[3]);
				l.offset = Integer.parseInt(f[4]);
				for (String stop : f[5].trim().split("\\s+")) {
					l.stops.add(stop.split("\\+")[0]);
					l.minutes.add(Integer.parseInt(stop.split("\\+")[1]));
				}
				n.lines.add(l);
			}
		}
		return n;
	}

	static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (!file.isFile())
			return rows;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	static String field(String[] f, int i) {
		return i < f.length ? f[i].trim() : "";
	}

	/** Lower case, no accents, words separated by single spaces. */
	static String normalize(String s) {
		String t = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return t.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
	}

	/** The stops (of the given type, when not null) whose names hold every typed word. */
	static List<Stop> match(Network n, String typed, String type) {
		List<Stop> found = new ArrayList<Stop>();
		String words = normalize(typed);
		if (words.isEmpty())
			return found;
		for (Stop s : n.stops.values()) {
			boolean all = type == null || s.type.equals(type);
			for (String w : words.split(" "))
				all = all && normalize(s.name).contains(w);
			if (all)
				found.add(s);
		}
		return found;
	}

	// ---------------------------------------------------------------- trips

	/** The stops of a line in one direction, with their minutes from that direction's start. */
	static int[] minutes(Line l, boolean forward) {
		int size = l.minutes.size(), last = l.minutes.get(size - 1);
		int[] m = new int[size];
		for (int i = 0; i < size; i++)
			m[i] = forward ? l.minutes.get(i) : last - l.minutes.get(size - 1 - i);
		return m;
	}

	static List<String> stops(Line l, boolean forward) {
		List<String> s = new ArrayList<String>(l.stops);
		if (!forward)
			java.util.Collections.reverse(s);
		return s;
	}

	/** The ride from stop a to stop b on this line and direction, leaving at or after time t. */
	static Leg ride(Network n, Line l, boolean forward, String a, String b, int t) {
		List<String> s = stops(l, forward);
		int i = s.indexOf(a), j = s.indexOf(b);
		if (i < 0 || j <= i)
			return null;
		int[] m = minutes(l, forward);
		int start = t - m[i] - l.offset;
		start = Math.floorDiv(start + l.headway - 1, l.headway) * l.headway + l.offset;
		Leg leg = new Leg();
		leg.line = l;
		leg.from = n.stops.get(a);
		leg.to = n.stops.get(b);
		leg.terminus = n.stops.get(s.get(s.size() - 1)).name;
		leg.dep = start + m[i];
		leg.arr = start + m[j];
		return leg;
	}

	/** Rides from stop a to stop b leaving at or after t: the earliest arrival, direct or one change. */
	static List<Leg> rides(Network n, String a, String b, int t, String modes) {
		List<Leg> best = null;
		for (Line l1 : n.lines)
			for (boolean d1 : new boolean[] { true, false }) {
				if (!modes.contains(l1.mode))
					continue;
				Leg direct = ride(n, l1, d1, a, b, t);
				if (direct != null)
					best = better(best, java.util.Arrays.asList(direct));
				for (String x : stops(l1, d1)) {
					Leg first = x.equals(b) ? null : ride(n, l1, d1, a, x, t);
					if (first == null)
						continue;
					for (Line l2 : n.lines)
						for (boolean d2 : new boolean[] { true, false }) {
							Leg second = l2 == l1 || !modes.contains(l2.mode) ? null
									: ride(n, l2, d2, x, b, first.arr + CHANGE_MINUTES);
							if (second == null)
								continue;
							// the latest run of the first line that still meets the second
							Leg latest = first;
							for (Leg later = ride(n, l1, d1, a, x, first.dep + 1); later.arr + CHANGE_MINUTES <= second.dep;
									later = ride(n, l1, d1, a, x, later.dep + 1))
								latest = later;
							best = better(best, java.util.Arrays.asList(latest, second));
						}
				}
			}
		return best;
	}

	static List<Leg> better(List<Leg> a, List<Leg> b) {
		if (a == null)
			return b;
		int arrA = a.get(a.size() - 1).arr, arrB = b.get(b.size() - 1).arr;
		if (arrB != arrA)
			return arrB < arrA ? b : a;
		if (b.size() != a.size())
			return b.size() < a.size() ? b : a;
		return b.get(0).dep > a.get(0).dep ? b : a;
	}

	static Leg walk(Stop from, Stop to, int dep, int minutes) {
		Leg leg = new Leg();
		leg.from = from;
		leg.to = to;
		leg.dep = dep;
		leg.arr = dep + minutes;
		return leg;
	}

	/** One trip from a to b leaving at or after t, walks included, or null. */
	static List<Leg> trip(Network n, Stop a, Stop b, int t, String modes) {
		List<Leg> legs = new ArrayList<Leg>();
		Stop from = a.near.isEmpty() ? a : n.stops.get(a.near);
		Stop to = b.near.isEmpty() ? b : n.stops.get(b.near);
		if (from == null || to == null || from == to)
			return null;
		int start = t + (from == a ? 0 : a.walk);
		List<Leg> rides = rides(n, from.id, to.id, start, modes);
		if (rides == null)
			return null;
		int firstRide = rides.get(0).dep;
		if (from != a)
			legs.add(walk(a, from, firstRide - a.walk, a.walk));
		legs.addAll(rides);
		if (to != b)
			legs.add(walk(to, b, rides.get(rides.size() - 1).arr, b.walk));
		return legs;
	}

	/** The next TRIPS trips from a to b at or after t. */
	static List<List<Leg>> trips(Network n, Stop a, Stop b, int t, String modes) {
		List<List<Leg>> trips = new ArrayList<List<Leg>>();
		if (a == null || b == null)
			return trips;
		while (trips.size() < TRIPS) {
			List<Leg> trip = trip(n, a, b, t, modes);
			if (trip == null)
				break;
			trips.add(trip);
			t = trip.get(0).dep + 1;
		}
		return trips;
	}

	static int rideCount(List<Leg> trip) {
		int count = 0;
		for (Leg leg : trip)
			if (leg.line != null)
				count++;
		return count;
	}

	static String time(int minutes, boolean padHour) {
		int m = Math.floorMod(minutes, 1440);
		return (padHour && m / 60 < 10 ? "0" : "") + m / 60 + ":" + (m % 60 < 10 ? "0" : "") + m % 60;
	}

	static String duration(int minutes) {
		return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
	}

	static int minutesOf(String hour, String minute) {
		try {
			return Integer.parseInt(hour.trim()) * 60 + Integer.parseInt(minute.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static StandInServer.Reply page(String title, String body) {
		return StandInServer.Reply.text("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; "
				+ "charset=iso-8859-1\" />\n<title>" + title + "</title></head><body>\n" + body
				+ "</body></html>\n", StandardCharsets.ISO_8859_1);
	}

	// ---------------------------------------------------------------- Soléa (Mulhouse)

	private StandInServer.Reply solea(StandInServer.Request r) throws IOException {
		if (!StandInServer.data("itineraires/Mulhouse").isDirectory())
			return notFound();
		Network n = load("Mulhouse");
		if (r.param("geo_itineraire_action").equals("etape1"))
			return soleaChoices(n, r);
		if (r.param("geo_itineraire_action").equals("etape2"))
			return soleaTrips(n, r);
		return null;
	}

	/** Step 1: for each end, the places of the asked type whose names hold the typed words. */
	private StandInServer.Reply soleaChoices(Network n, StandInServer.Request r) {
		StringBuilder b = new StringBuilder("<h1>Calculer un itin&eacute;raire</h1>\n")
				.append("<form method=\"get\" action=\"arret.html\">\n<p>Pr&eacute;cisez votre d&eacute;part et votre arriv&eacute;e :</p>\n")
				.append("<label>&nbsp;&nbsp;D&Eacute;PART :</label>\n");
		soleaChoice(b, "start", match(n, r.param("start"), r.param("start_type")));
		b.append("<label>&nbsp;ARRIV&Eacute;E :</label>\n");
		soleaChoice(b, "end", match(n, r.param("end"), r.param("end_type")));
		b.append("<input type=\"hidden\" name=\"geo_itineraire_action\" value=\"etape2\" />\n")
				.append("<input type=\"submit\" value=\"Rechercher\" />\n</form>\n");
		return page("Sol&eacute;a - Itin&eacute;raire", b.toString());
	}

	/** One place: its name and a hidden field; several or none: a list (blank first) ending with "Aucun ne convient". */
	private void soleaChoice(StringBuilder b, String name, List<Stop> found) {
		if (found.size() == 1) {
			b.append(escape(found.get(0).name)).append("\n<input type=\"hidden\" name=\"").append(name)
					.append("\" id=\"").append(name).append("\" value=\"").append(found.get(0).id).append("\" />\n");
			return;
		}
		b.append("<select name=\"").append(name).append("\"><option value=\"\"></option>");
		for (Stop s : found)
			b.append("<option value=\"").append(s.id).append("\">").append(escape(s.name)).append("</option>");
		b.append("<option value=\"0\">Aucun ne convient</option></select>\n");
	}

	/** Step 2: the trips, each with its detail table (rows of step, place, time, vehicle, direction). */
	private StandInServer.Reply soleaTrips(Network n, StandInServer.Request r) {
		Stop a = n.stops.get(r.param("start")), b = n.stops.get(r.param("end"));
		List<List<Leg>> trips = trips(n, a, b, minutesOf(r.param("heure"), r.param("min")), "tram bus");
		StringBuilder p = new StringBuilder("<h1>Votre itin&eacute;raire</h1>\n");
		if (trips.isEmpty())
			return page("Sol&eacute;a - Itin&eacute;raire", p.append("<p class=\"erreur\">Nous n'avons pas pu déterminer le trajet, "
					+ "nous sommes désolés. Essayez un autre départ ou une autre arrivée.</p>\n").toString());
		p.append("<p>De ").append(escape(a.name)).append(" à ").append(escape(b.name)).append(", le ")
				.append(escape(r.param("datedebut"))).append("</p>\n<table class=\"Resume\" summary=\"Trajets\">\n")
				.append("<tr><th>N°</th><th>Départ de</th><th>Départ</th><th>Arrivée</th><th>Durée</th>")
				.append("<th>Correspondances</th><th>Détail</th></tr>\n");
		int number = 1;
		for (List<Leg> trip : trips) {
			Leg first = trip.get(0), last = trip.get(trip.size() - 1);
			p.append("<tr><td class=\"Numero\">").append(number++).append("</td><td>").append(escape(first.from.name))
					.append("</td><td>").append(time(first.dep, true)).append("</td><td>").append(time(last.arr, true))
					.append("</td><td>").append(duration(last.arr - first.dep)).append("</td><td>")
					.append(rideCount(trip) - 1).append("</td><td class=\"Detail\"><table class=\"Etapes\">\n");
			int step = 1;
			for (Leg leg : trip) {
				if (leg.line == null) {
					soleaStep(p, step++, "Aller &agrave; ", leg.to.name, leg.dep, "", (leg.arr - leg.dep) + " min");
					continue;
				}
				String vehicle = leg.line.mode.equals("tram") ? "tram" + leg.line.name + ".jpg" : leg.line.name + ".png";
				soleaStep(p, step++, leg.line.mode.equals("tram") ? "Prendre le Tram &agrave;" : "Prendre le bus &agrave;",
						leg.from.name, leg.dep, "<img src=\"/img/" + vehicle + "\" alt=\"" + vehicle + "\" />", leg.terminus);
				soleaStep(p, step++, "Descendre &agrave;", leg.to.name, leg.arr, "", "");
			}
			p.append("</table></td></tr>\n");
		}
		return page("Sol&eacute;a - Itin&eacute;raire", p.append("</table>\n").toString());
	}

	private void soleaStep(StringBuilder p, int step, String what, String place, int time, String vehicle, String direction) {
		p.append("<tr><td>").append(step).append("</td><td><strong>").append(what).append("</strong></td><td>")
				.append(escape(place)).append("</td><td>").append(time(time, true)).append("</td><td>").append(vehicle)
				.append("</td><td>").append(escape(direction)).append("</td></tr>\n");
	}

	// ---------------------------------------------------------------- vialsace.eu (Strasbourg, Vialsace)

	private StandInServer.Reply vialsace(StandInServer.Request r) throws IOException {
		if (!StandInServer.data("itineraires/Strasbourg").isDirectory() || !StandInServer.data("itineraires/Vialsace").isDirectory())
			return notFound();
		Network n = load("Strasbourg", "Vialsace");
		String modes = (r.param("modeTram").equals("1") ? "TRAM " : "") + (r.param("modeBus").equals("1") ? "BUS " : "")
				+ (r.param("modeTrain").equals("1") ? "TER " : "") + (r.param("modeCar").equals("1") ? "CAR" : "");
		String action = r.param("laction");
		if (action.isEmpty() && r.rawQuery.contains("keywordsDep="))
			return vialsaceChoices(n, r);
		Stop a = n.stops.get(pointId(r.param("pointDep"))), b = n.stops.get(pointId(r.param("pointArr")));
		List<List<Leg>> trips = trips(n, a, b, minutesOf(r.param("lHeure"), r.param("laMinute")), modes);
		if (action.equals("synthese"))
			return vialsaceTrips(r, trips);
		if (action.equals("detail"))
			return vialsaceDetail(r, trips, a, b, r.param("modeTrain").equals("1") || r.param("modeCar").equals("1"));
		return null;
	}

	/** The stop id: the last $-field of a point value such as HOMME+DE+FER$67000$HDF. */
	static String pointId(String point) {
		String[] f = point.split("\\$");
		return f[f.length - 1];
	}

	static String pointValue(Stop s) {
		String name = normalize(s.name.replaceAll("\\(.*\\)", "")).toUpperCase().replace(' ', '+');
		return name + "$" + s.code + "$" + s.id;
	}

	/** The stops whose names hold the typed words, for the departure and the arrival fieldsets. */
	private StandInServer.Reply vialsaceChoices(Network n, StandInServer.Request r) {
		StringBuilder b = new StringBuilder("<h1>Calculer un itinéraire</h1>\n<form method=\"get\" action=\"index.asp\">\n");
		vialsaceChoice(b, "depart", "Dep", r.param("keywordsDep"), match(n, r.param("keywordsDep"), null));
		vialsaceChoice(b, "arrivee", "Arr", r.param("keywordsArr"), match(n, r.param("keywordsArr"), null));
		return page("Vialsace - Itinéraire", b.append("</form>\n").toString());
	}

	private void vialsaceChoice(StringBuilder b, String fieldset, String end, String typed, List<Stop> found) {
		b.append("<fieldset class=\"").append(fieldset).append("\"><legend>").append(end.equals("Dep") ? "Départ" : "Arrivée")
				.append("</legend>\n");
		if (found.isEmpty())
			b.append("<p class=\"goatError\">Aucun lieu ne correspond à « ").append(escape(typed)).append(" ».</p>\n");
		else if (found.size() == 1)
			b.append("<div class=\"goatSelection\"><span>").append(escape(found.get(0).name)).append("</span>")
					.append("<input type=\"hidden\" name=\"com").append(end).append("\" value=\"").append(found.get(0).code)
					.append("\" /><input type=\"hidden\" name=\"point").append(end).append("\" value=\"")
					.append(pointValue(found.get(0))).append("\" /></div>\n");
		else {
			b.append("<select name=\"point").append(end).append("\"><option value=\"\">Sélectionner dans la liste</option>");
			for (Stop s : found)
				b.append("<option value=\"").append(pointValue(s)).append("\" class=\"nodot\">").append(escape(s.name))
						.append("</option>");
			b.append("</select>\n");
		}
		b.append("</fieldset>\n");
	}

	static String noTrip() {
		return "<p class=\"goatError\">Aucun itinéraire correspondant à votre demande n'a été trouvé.</p>\n";
	}

	static String icon(Leg leg) {
		return "<img src=\"../img/xGoat/" + leg.line.mode + ".gif\" alt=\"" + leg.line.mode.toLowerCase() + "\" />";
	}

	/** The trip list: per trip its departure, arrival, vehicles, duration and the link to its detail. */
	private StandInServer.Reply vialsaceTrips(StandInServer.Request r, List<List<Leg>> trips) throws IOException {
		if (trips.isEmpty())
			return page("Vialsace - Itinéraires", noTrip());
		StringBuilder b = new StringBuilder("<div class=\"goatResultTop\"><h2>Vos itinéraires</h2>\n")
				.append("<table summary=\"Itinéraires proposés\">\n<tr><th id=\"depart\">Départ</th><th id=\"arrivee\">Arrivée</th>")
				.append("<th id=\"mode\">Modes</th><th id=\"duree\">Durée</th><th id=\"detail\">Détail</th></tr>\n");
		for (int i = 1; i <= trips.size(); i++) {
			List<Leg> trip = trips.get(i - 1);
			Leg first = trip.get(0), last = trip.get(trip.size() - 1);
			b.append("<tr><td headers=\"depart").append(i).append("\">").append(time(first.dep, false))
					.append("</td><td headers=\"arrivee").append(i).append("\">").append(time(last.arr, false))
					.append("</td><td class=\"mode\" headers=\"mode").append(i).append("\">");
			for (Leg leg : trip)
				b.append(leg.line == null ? "" : icon(leg) + " ");
			b.append("</td><td headers=\"duree").append(i).append("\">\n\t\t").append(duration(last.arr - first.dep))
					.append("\n\t</td><td headers=\"detail").append(i).append("\"><a href=\"./index.asp?rub_code=4&amp;laction=detail&amp;iti=")
					.append(i);
			for (String p : new String[] { "pointDep", "pointArr", "laDate", "lHeure", "laMinute", "modeBus", "modeTram", "modeCar", "modeTrain" })
				b.append("&amp;").append(p).append("=").append(URLEncoder.encode(r.param(p), "UTF-8"));
			b.append("\">Voir le détail</a></td></tr>\n");
		}
		return page("Vialsace - Itinéraires", b.append("</table></div>\n").toString());
	}

	/**
	 * One trip's route sheet. Two page styles, as the app reads them: the urban one (requests
	 * without train or coach: the app's Strasbourg) and the regional one with the network of each line.
	 */
	private StandInServer.Reply vialsaceDetail(StandInServer.Request r, List<List<Leg>> trips, Stop a, Stop b, boolean regional) {
		int iti;
		try {
			iti = Integer.parseInt(r.param("iti"));
		} catch (NumberFormatException e) {
			iti = 0;
		}
		if (iti < 1 || iti > trips.size())
			return page("Vialsace - Itinéraire", noTrip());
		List<Leg> trip = trips.get(iti - 1);
		StringBuilder p = new StringBuilder(regional ? "<h2>Feuille de route de l'itinéraire</h2>\n"
				: "<p class=\"goatSelection\">De <strong>" + escape(a.name) + "</strong> à <strong>" + escape(b.name) + "</strong></p>\n")
				.append("<table summary=\"Feuille de route\">\n<tr><th id=\"mode\">Mode</th><th id=\"desc\">Description</th>")
				.append("<th id=\"horaire\">Horaire</th></tr>\n<tr><td class=\"mode\" headers=\"mode0\"></td><td headers=\"desc0\">")
				.append("Vous partez de l'arrêt <span>").append(escape(trip.get(0).from.name)).append("</span></td><td headers=\"horaire0\">")
				.append(time(trip.get(0).dep, false)).append("</td></tr>\n");
		int row = 1;
		for (Leg leg : trip) {
			if (leg.line == null)
				continue;
			String line = regional ? "<strong>" + escape(leg.line.name) + "</strong>"
					: "<a href=\"./index.asp?rub_code=5&amp;ligne=" + leg.line.name + "\">" + escape(leg.line.name) + "</a>";
			p.append("<tr><td class=\"mode\" headers=\"mode").append(row).append("\">").append(icon(leg)).append("<br /><span>")
					.append(duration(leg.arr - leg.dep)).append("</span></td><td headers=\"desc").append(row)
					.append("\">A l'arrêt : <strong>").append(escape(leg.from.name)).append("</strong><br />Prenez la ligne : ")
					.append(line).append(regional ? "<br />Réseau : <strong>" + escape(leg.line.network) + "</strong>" : "")
					.append("<br />Direction : <strong>").append(escape(leg.terminus)).append("</strong><br />Descendez à l'arrêt : <strong>")
					.append(escape(leg.to.name)).append("</strong></td><td headers=\"horaire").append(row).append("\">")
					.append(time(leg.dep, false)).append("</td></tr>\n");
			row++;
		}
		return page("Vialsace - Itinéraire", p.append("</table>\n").toString());
	}
}
