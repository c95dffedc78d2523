package standin;

import static standin.StandInServer.Reply.notFound;
import static standin.StandInServer.Reply.utf8;
import static standin.StandInServer.escape;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Lyon's itinerary servers, not their code: TCL's stop autocompletion as the app's
 * proxy relays it (proxy.example and www.proxy.example /NeTr/ptt_curl.php?tab=...), the app's
 * server's autocompletion_-_Lyon.dat with its getEtat.php state, and its Parser_Lyon.php trip
 * search. Replies are computed from stubs/data/itineraires/lyon/: autocompletion_-_Lyon.dat (the
 * stops: first line //yyyyMMdd, then name>>value) and lignes.txt (the lines, their stops, running
 * times and headways). A trip is direct, or else takes one change (2 minutes' walk): not a full planner.
 */
public class ItinerairesLyon implements StandInServer.Pages {

	private static final String DAT = "autocompletion_-_Lyon.dat";
	private static final String TCL = "http://www.tcl.fr/index.php/navitia/ajax_autocomplete?";
	private static final int WALK = 2;

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		String host = request.host.toLowerCase();
		boolean app = host.equals("proxy.example");
		String path = request.path.replaceAll("/+", "/"); // as a web server merges slashes
		boolean mine = (app || host.equals("www.proxy.example")) && path.equals("/NeTr/ptt_curl.php")
				&& request.param("tab", StandardCharsets.ISO_8859_1).startsWith(TCL)
				|| app && (path.equals("/NeTr/Lyon/" + DAT)
						|| path.equals("/NeTr/getEtat.php") && request.param("action").equals("autocompletion")
						|| path.equals("/NeTr/Parser_Lyon.php") && !request.param("nbItineraires").isEmpty());
		if (!mine)
			return null;
		if (!data("lignes.txt").isFile()) // the servers are down
			return notFound();
		if (path.endsWith("ptt_curl.php"))
			return autocomplete(request.param("tab", StandardCharsets.ISO_8859_1).substring(TCL.length()));
		if (path.endsWith(DAT))
			return StandInServer.Reply.file(data(DAT));
		if (path.endsWith("getEtat.php"))
			return etat(request.param("ville"), request.param("date"));
		return trips(request);
	}

	private static File data(String name) {
		return StandInServer.data("itineraires/lyon/" + name);
	}

	/** The stops of the autocompletion file, name to value, in file order. */
	static Map<String, String> stops() throws IOException {
		Map<String, String> stops = new LinkedHashMap<String, String>();
		List<String> lines = Files.readAllLines(data(DAT).toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			int sep = line.indexOf(">>");
			if (!line.startsWith("//") && sep > 0)
				stops.put(line.substring(0, sep).trim(), line.substring(sep + 2).trim());
		}
		return stops;
	}

	/** Lower case, without accents, punctuation as spaces. */
	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
				.replaceAll("[^a-z0-9]+", " ").trim();
	}

	/** TCL's JSON: the stops whose name holds every word of the term (words joined by ","). */
	private StandInServer.Reply autocomplete(String query) throws IOException {
		String term = "";
		for (String pair : query.split("&"))
			if (pair.startsWith("term="))
				term = plain(pair.substring(5));
		StringBuilder json = new StringBuilder("[");
		for (Map.Entry<String, String> stop : term.isEmpty() ? new ArrayList<Map.Entry<String, String>>()
				: stops().entrySet()) {
			boolean all = true;
			for (String word : term.split(" "))
				all &= (" " + plain(stop.getKey()) + " ").contains(word);
			if (all)
				json.append(json.length() > 1 ? "," : "").append("{\"hiddenValue\":\"").append(stop.getValue())
						.append("\",\"hiddenValueFavoris\":\"favoris:").append(stop.getValue())
						.append("\",\"value\":\"").append(unicode(stop.getKey())).append("\"}");
		}
		return utf8("application/json; charset=UTF-8", json.append("]").toString());
	}

	/** PHP's json_encode writes non-ASCII characters as \\uXXXX. */
	private static String unicode(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray())
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.toString();
	}

	/** '0' when the client's file is as new as the server's, '2' (update) when older, '8' unknown. */
	private StandInServer.Reply etat(String ville, String date) throws IOException {
		if (!ville.equals("Lyon") || !data(DAT).isFile())
			return utf8("text/plain", "8");
		String serverDate = Files.readAllLines(data(DAT).toPath(), StandardCharsets.UTF_8).get(0).replace("//", "");
		return utf8("text/plain", date.compareTo(serverDate.trim()) >= 0 ? "0" : "2");
	}

	/** One way of a line: its stops in order, running times, departures from its first stop. */
	static class Route {
		String line, type;
		List<String> stops = new ArrayList<String>();
		List<Integer> times = new ArrayList<Integer>();
		List<Integer> departures = new ArrayList<Integer>();

		/** The first passage at stop i at or after minute t, or -1. */
		int next(int i, int t) {
			for (int d : departures)
				if (d + times.get(i) >= t)
					return d + times.get(i);
			return -1;
		}
	}

	/** Both ways of every line of lignes.txt, over today and tomorrow (minutes from midnight). */
	static List<Route> routes() throws IOException {
		List<Route> routes = new ArrayList<Route>();
		for (String row : Files.readAllLines(data("lignes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (row.startsWith("#") || row.trim().isEmpty())
				continue;
			String[] f = row.split("\\|");
			Route there = new Route(), back = new Route();
			for (Route r : new Route[] { there, back }) {
				r.line = f[0];
				r.type = f[1];
				for (int day = 0; day < 2; day++)
					for (int d = minutes(f[2]); d <= minutes(f[3]); d += Integer.parseInt(f[4]))
						r.departures.add(day * 1440 + d);
			}
			String[] stops = f[5].split(";");
			int total = Integer.parseInt(stops[stops.length - 1].split("@")[1]);
			for (int i = 0; i < stops.length; i++) {
				String[] s = stops[i].split("@"), b = stops[stops.length - 1 - i].split("@");
				there.stops.add(s[0]);
				there.times.add(Integer.parseInt(s[1]));
				back.stops.add(b[0]);
				back.times.add(total - Integer.parseInt(b[1]));
			}
			routes.add(there);
			routes.add(back);
		}
		return routes;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.split(":")[0]) * 60 + Integer.parseInt(hhmm.split(":")[1]);
	}

	private static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes % 1440 / 60, minutes % 60);
	}

	/** A ride on one route from stop index i to stop index j, boarding at minute dep. */
	static class Leg {
		final Route route;
		final int from, to, dep;

		Leg(Route route, int from, int to, int dep) {
			this.route = route;
			this.from = from;
			this.to = to;
			this.dep = dep;
		}

		int arr() {
			return dep + route.times.get(to) - route.times.get(from);
		}
	}

	/** Trips from a to b leaving at or after minute t: direct ones, or else with one change. */
	static List<List<Leg>> plan(String a, String b, int t, int n) throws IOException {
		List<Route> routes = routes();
		List<List<Leg>> trips = new ArrayList<List<Leg>>();
		for (Route r : routes) {
			int i = r.stops.indexOf(a), j = r.stops.indexOf(b);
			for (int dep = i < 0 || j <= i ? -1 : r.next(i, t); dep >= 0 && dep < t + 1440; dep = r.next(i, dep + 1))
				trips.add(list(new Leg(r, i, j, dep)));
		}
		for (Route r1 : trips.isEmpty() ? routes : new ArrayList<Route>()) {
			int i = r1.stops.indexOf(a);
			for (int x = i + 1; i >= 0 && x < r1.stops.size(); x++)
				for (Route r2 : routes) {
					int m = r2.stops.indexOf(r1.stops.get(x)), j = r2.stops.indexOf(b);
					if (r2.line.equals(r1.line) || m < 0 || j <= m)
						continue;
					for (int dep = r1.next(i, t); dep >= 0 && dep < t + 1440; dep = r1.next(i, dep + 1)) {
						Leg first = new Leg(r1, i, x, dep);
						int dep2 = r2.next(m, first.arr() + WALK);
						if (dep2 >= 0)
							trips.add(list(first, new Leg(r2, m, j, dep2)));
					}
				}
		}
		// keep the trips that no other trip beats (leaving later and arriving no later)
		List<List<Leg>> kept = new ArrayList<List<Leg>>();
		for (List<Leg> trip : trips) {
			boolean beaten = false;
			for (List<Leg> other : trips)
				beaten |= other != trip && dep(other) >= dep(trip) && arr(other) <= arr(trip)
						&& (dep(other) > dep(trip) || arr(other) < arr(trip) || trips.indexOf(other) < trips.indexOf(trip));
			if (!beaten)
				kept.add(trip);
		}
		kept.sort((x, y) -> dep(x) - dep(y));
		return kept.subList(0, Math.min(n, kept.size()));
	}

	private static List<Leg> list(Leg... legs) {
		return new ArrayList<Leg>(java.util.Arrays.asList(legs));
	}

	private static int dep(List<Leg> trip) {
		return trip.get(0).dep;
	}

	private static int arr(List<Leg> trip) {
		return trip.get(trip.size() - 1).arr();
	}

	private static String duree(int minutes) {
		return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + String.format("%02d", minutes % 60) + " min";
	}

	/** Parser_Lyon.php: the trips as XML (UTF-8, no DOCTYPE), count="0" when there is none. */
	private StandInServer.Reply trips(StandInServer.Request request) throws IOException {
		int n;
		try {
			n = Integer.parseInt(request.param("nbItineraires"));
		} catch (NumberFormatException e) {
			return utf8("text/plain; charset=UTF-8", "erreur : nbItineraires");
		}
		String a = null, b = null;
		for (Map.Entry<String, String> stop : stops().entrySet()) {
			if (stop.getValue().equals(request.param("departValue", StandardCharsets.ISO_8859_1)))
				a = stop.getKey();
			if (stop.getValue().equals(request.param("arriveeValue", StandardCharsets.ISO_8859_1)))
				b = stop.getKey();
		}
		LocalTime now = LocalTime.now();
		String h = request.param("DepartHeure"), m = request.param("DepartMinute");
		int t = h.isEmpty() || m.isEmpty() ? now.getHour() * 60 + now.getMinute()
				: Integer.parseInt(h) * 60 + Integer.parseInt(m);
		List<List<Leg>> trips = a == null || b == null || a.equals(b) ? new ArrayList<List<Leg>>() : plan(a, b, t, n);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<itineraires count=\"")
				.append(trips.size()).append("\">");
		for (List<Leg> trip : trips) {
			xml.append("\n<itineraire><heureDepart>").append(hhmm(dep(trip))).append("</heureDepart><heureArrivee>")
					.append(hhmm(arr(trip))).append("</heureArrivee><duree>").append(duree(arr(trip) - dep(trip)))
					.append("</duree><nbCorrespondances>").append(trip.size() - 1).append("</nbCorrespondances>");
			for (Leg leg : trip) {
				if (leg != trip.get(0)) {
					Leg before = trip.get(trip.indexOf(leg) - 1);
					xml.append("\n<etape><type>pied</type><heureMontee>").append(hhmm(before.arr()))
							.append("</heureMontee><duree>").append(duree(WALK)).append("</duree><contenu>")
							.append(escape("Correspondance à pied à " + leg.route.stops.get(leg.from) + " : "
									+ duree(WALK)))
							.append("</contenu></etape>");
				}
				Route r = leg.route;
				xml.append("\n<etape><type>").append(r.type).append("</type><ligne>").append(r.line)
						.append("</ligne><arretMontee>").append(escape(r.stops.get(leg.from)))
						.append("</arretMontee><direction>").append(escape(r.stops.get(r.stops.size() - 1)))
						.append("</direction><heureMontee>").append(hhmm(leg.dep)).append("</heureMontee><arretDescente>")
						.append(escape(r.stops.get(leg.to))).append("</arretDescente><heureDescente>")
						.append(hhmm(leg.arr())).append("</heureDescente><duree>").append(duree(leg.arr() - leg.dep))
						.append("</duree></etape>");
			}
			xml.append("\n</itineraire>");
		}
		return utf8("text/xml; charset=UTF-8", xml.append("\n</itineraires>\n").toString());
	}
}
