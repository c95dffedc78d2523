package standin;

import static standin.StandInServer.Reply.notFound;
import static standin.StandInServer.Reply.utf8;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server's timetable state page (proxy.example/NeTr/getEtat.php) and the
 * timetable files it serves per city (proxy.example/NeTr/<Ville>/...dat), not its code. Every reply
 * is computed from the city's file stubs/data/horaires/<Ville>.txt (format in Lyon.txt): its date,
 * periods, lines with their two termini, stops with their minutes from terminus 1, and services
 * (runs leaving both termini every N minutes on some days of a period).
 */
public class Horaires implements StandInServer.Pages {

	private static final String SEP = ">>";

	/** One service: runs leaving both termini from first to last every N minutes. */
	static class Service {
		String periode, days, shortTerminus;
		int first, last, every;
	}

	/** One line: its termini, its stops with their minutes from terminus 1, its services. */
	static class Ligne {
		String terminus1, terminus2;
		final Map<String, Integer> arrets = new LinkedHashMap<String, Integer>();
		final List<Service> services = new ArrayList<Service>();
	}

	/** A city's data. */
	static class Ville {
		String date = "";
		final List<String> periodes = new ArrayList<String>();
		final Map<String, Ligne> lignes = new LinkedHashMap<String, Ligne>();
	}

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		if (!request.host.equalsIgnoreCase("proxy.example") || !request.path.startsWith("/NeTr/"))
			return null;
		if (request.path.equals("/NeTr/getEtat.php"))
			return etat(request);
		String[] segments = request.path.substring("/NeTr/".length()).split("/");
		if (segments.length != 2)
			return null;
		String ville = URLDecoder.decode(segments[0], StandardCharsets.UTF_8);
		String name = segments[1];
		if (ville(ville) == null)
			return null; // a city without timetables
		// the app names the stops file in ISO-8859-1 and the timetable file in UTF-8
		if (name.startsWith("arrets_-_"))
			return arrets(ville, decode(name, StandardCharsets.ISO_8859_1));
		if (name.startsWith("horaires_-_"))
			return horaires(ville, decode(name, StandardCharsets.UTF_8).replace("_rrr_", "/"));
		if (name.equals("periodes_-_" + ville + ".dat"))
			return periodes(ville);
		if (name.equals(ville + ".dat"))
			return lignes(ville);
		return null; // other files of the city belong to other areas
	}

	/** getEtat.php: '2' when the client's copy (param date) is older than the data, '0' when not,
	 * '8' for a city, line or route the data does not know, '9' for a bad request. */
	private StandInServer.Reply etat(StandInServer.Request request) throws IOException {
		String action = param(request, "action");
		if (action.equals("autocompletion"))
			return null; // the itineraries' data
		Ville ville = ville(param(request, "ville"));
		String date = param(request, "date");
		String etat;
		if (!date.matches("\\d{8}") || !(action.equals("ville") || action.equals("periode")
				|| action.equals("ligne") || action.equals("horaire")))
			etat = "9";
		else if (ville == null)
			etat = "8";
		else if (action.equals("ligne") && !ville.lignes.containsKey(param(request, "ligne")))
			etat = "8";
		else if (action.equals("horaire") && route(ville, param(request, "ville"), param(request, "horaire")) == null)
			etat = "8";
		else
			etat = date.compareTo(ville.date) < 0 ? "2" : "0";
		return utf8("text/plain; charset=UTF-8", etat);
	}

	/** <Ville>.dat: one line a line, "name>>terminus 1>>terminus 2". */
	private StandInServer.Reply lignes(String name) throws IOException {
		Ville ville = ville(name);
		if (ville == null)
			return notFound();
		StringBuilder out = new StringBuilder("//" + ville.date + "\n");
		for (Map.Entry<String, Ligne> l : ville.lignes.entrySet())
			out.append(l.getKey()).append(SEP).append(l.getValue().terminus1).append(SEP)
					.append(l.getValue().terminus2).append("\n");
		return utf8("text/plain; charset=UTF-8", out.toString());
	}

	/** arrets_-_<Ville>_-_<ligne>.dat: the line's stops, one a line. */
	private StandInServer.Reply arrets(String name, String file) throws IOException {
		Ville ville = ville(name);
		String prefix = "arrets_-_" + name + "_-_";
		if (ville == null || !file.startsWith(prefix) || !file.endsWith(".dat"))
			return notFound();
		Ligne ligne = ville.lignes.get(file.substring(prefix.length(), file.length() - 4));
		if (ligne == null)
			return notFound();
		StringBuilder out = new StringBuilder("//" + ville.date + "\n");
		for (String arret : ligne.arrets.keySet())
			out.append(arret).append("\n");
		return utf8("text/plain; charset=UTF-8", out.toString());
	}

	/** periodes_-_<Ville>.dat: "id>>first day>>last day" lines. */
	private StandInServer.Reply periodes(String name) throws IOException {
		Ville ville = ville(name);
		if (ville == null)
			return notFound();
		StringBuilder out = new StringBuilder("//" + ville.date + "\n");
		for (String periode : ville.periodes)
			out.append(periode).append("\n");
		return utf8("text/plain; charset=UTF-8", out.toString());
	}

	/** horaires_-_V_-_L_-_A_-_D.dat: "period>>days>>hour>>minute[>>note]" a departure from stop A
	 * towards D, computed from the line's services and the stop's minutes from the termini. */
	private StandInServer.Reply horaires(String name, String file) throws IOException {
		Ville ville = ville(name);
		String[] key = ville == null || !file.endsWith(".dat") ? null
				: route(ville, name, file.substring(0, file.length() - 4));
		if (key == null)
			return notFound();
		Ligne ligne = ville.lignes.get(key[2]);
		boolean versTerminus2 = key[4].equals(ligne.terminus2);
		int arret = ligne.arrets.get(key[3]);
		StringBuilder out = new StringBuilder("//" + ville.date + "\n");
		for (Service s : ligne.services) {
			String note = "";
			int from = 0, to = ligne.arrets.get(ligne.terminus2);
			if (s.shortTerminus != null) {
				to = ligne.arrets.get(s.shortTerminus);
				note = SEP + "Terminus : " + s.shortTerminus;
			}
			// the stop must be on the run, before its end in this direction
			if (versTerminus2 ? arret >= to : arret <= from || arret > to)
				continue;
			int trajet = versTerminus2 ? arret - from : to - arret;
			int last = s.last < s.first ? s.last + 24 * 60 : s.last;
			for (int depart = s.first; depart <= last; depart += s.every) {
				int t = (depart + trajet) % (24 * 60);
				out.append(s.periode).append(SEP).append(s.days).append(SEP).append(t / 60).append(SEP)
						.append(String.format("%02d", t % 60)).append(versTerminus2 ? note : "").append("\n");
			}
		}
		return utf8("text/plain; charset=UTF-8", out.toString());
	}

	/** The fields of key "horaires_-_V_-_L_-_A_-_D" when the city's data has line L with stop A
	 * and terminus D other than A, else null. */
	private static String[] route(Ville ville, String name, String key) {
		String[] f = key.split("_-_", -1);
		if (f.length != 5 || !f[0].equals("horaires") || !f[1].equals(name))
			return null;
		Ligne ligne = ville.lignes.get(f[2]);
		if (ligne == null || !ligne.arrets.containsKey(f[3]) || f[3].equals(f[4])
				|| !(f[4].equals(ligne.terminus1) || f[4].equals(ligne.terminus2)))
			return null;
		return f;
	}

	/** The city's data, or null when it has no data file. */
	static Ville ville(String name) throws IOException {
		File file = StandInServer.data("horaires/" + name + ".txt");
		if (name.isEmpty() || name.contains("/") || !file.isFile())
			return null;
		Ville ville = new Ville();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(SEP);
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			if (f[0].equals("date")) {
				ville.date = f[1];
			} else if (f[0].equals("periode")) {
				ville.periodes.add(f[1] + SEP + f[2] + SEP + f[3]);
			} else if (f[0].equals("ligne")) {
				Ligne ligne = new Ligne();
				ligne.terminus1 = f[2];
				ligne.terminus2 = f[3];
				ville.lignes.put(f[1], ligne);
			} else if (f[0].equals("arret")) {
				ville.lignes.get(f[1]).arrets.put(f[2], Integer.parseInt(f[3]));
			} else if (f[0].equals("service")) {
				Service s = new Service();
				s.periode = f[2];
				s.days = f[3];
				s.first = minutes(f[4]);
				s.last = minutes(f[5]);
				s.every = Integer.parseInt(f[6]);
				s.shortTerminus = f.length > 7 ? f[7] : null;
				ville.lignes.get(f[1]).services.add(s);
			}
		}
		return ville;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	/** A query parameter as the app sends it: raw UTF-8 bytes (which the server reads as
	 * ISO-8859-1 chars) and %20 for spaces. */
	private static String param(StandInServer.Request request, String name) {
		String value = request.param(name, StandardCharsets.ISO_8859_1);
		return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** A percent-encoded path segment decoded with the charset of its encoder. */
	private static String decode(String segment, Charset charset) {
		return URLDecoder.decode(segment.replace("+", "%2B"), charset);
	}
}
