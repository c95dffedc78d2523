package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's own server's folders of maps and history pages (proxy.example/NeTr/), not
 * its code. It serves the files of stubs/data/: each city's maps, NeTr/<Ville>/cartes/<name>.png,
 * from cartes/<Ville>/<name>.png (small placeholder PNGs), and Mulhouse's history pages,
 * NeTr/Mulhouse/histoire/<file>, from histoire/<file> (plain HTML pages, a style sheet and
 * placeholder images). A file that the data lacks is a 404.
 */
public class Cartes implements StandInServer.Pages {

	@Override
	public StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		if (!request.host.equalsIgnoreCase("proxy.example"))
			return null;
		String path = request.path(StandardCharsets.UTF_8);
		if (path.contains(".."))
			return null;
		if (path.matches("/NeTr/[A-Za-z]+/cartes/[a-z_]+\\.png"))
			return file(StandInServer.data("cartes/" + path.substring("/NeTr/".length()).replace("/cartes/", "/")));
		if (path.startsWith("/NeTr/Mulhouse/histoire/"))
			return file(StandInServer.data("histoire/" + path.substring("/NeTr/Mulhouse/histoire/".length())));
		return null;
	}

	/** The file with the content type of its extension, or a 404. */
	private static StandInServer.Reply file(File file) throws IOException {
		StandInServer.Reply reply = StandInServer.Reply.file(file);
		if (reply.status != 200)
			return reply;
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".css") ? "text/css; charset=UTF-8" : name.endsWith(".html") ? "text/html; charset=UTF-8"
				: reply.type;
		return new StandInServer.Reply(200, type, reply.body);
	}
}
