// Stand-in for the app's content server: a small local HTTP server that answers the app's content requests from stubs/contentserver/content.json.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves, under http://127.0.0.1:8737/southparc/ (the app's southparc_base_url):
 * <ul>
 * <li>mobile.svc/start/ottawacitizen?format=json&amp;device=Android&amp;version=N: the entry document. Its
 * APIMethods are relative: CurrentEditions "api/editions/", Section "api/section/", Story "api/story/",
 * BreakingNews "api/breakingnews", CurrentConditions "api/weather".</li>
 * <li>api/editions/{PublicationId}?maxEditions=1&amp;basic=true: the sections index.</li>
 * <li>api/section/{PublicationId}/{sectionId}?ignoreedition=true: one section.</li>
 * <li>api/story/{storyId}: one story with its RelatedStories.</li>
 * <li>api/breakingnews: the breaking-news list (format below).</li>
 * <li>api/weather/{region}/{city}: the weather of a city.</li>
 * <li>query.svc/relatedcontent/{storyId}?format=json&amp;type=STRY: related stories, as an array.</li>
 * <li>img/{name}.png?width=W&amp;height=H: a solid PNG, colour from the name, W x H (320 x 240 when
 * neither is given, the 4:3 counterpart when one is missing).</li>
 * </ul>
 * Breaking-news wire format: a section-shaped object holding only stories,
 * {"Stories":[{"ID":"1004","Title":"..","Version":"/Date(ms+0000)/",...}]}, each story exactly as in a
 * section. Readable with models.reader.SectionReader plus a StoryDataAdapter whose callback adds every
 * completed StoryData to the list (as SectionDataServiceCall wires them). Every listed ID is also served
 * by api/story/{ID}.
 * <p>
 * Anything else answers 404. No ETag, no Cache-Control, no compression. Story times are stored as
 * "MinutesAgo" and sent as /Date(now - minutes +0000)/. The data file is read at start() from the path
 * stubs/contentserver/content.json relative to the working directory (the project root).
 */
public class ContentServer {

	private static final int PORT = 8737;
	private static final String HOST = "http://127.0.0.1:" + PORT;
	public static final String BASE_URL = HOST + "/southparc/";
	public static final String CONTENT_FILE = "stubs/contentserver/content.json";

	private static ContentServer _running;

	private final HttpServer _server;
	private final JsonObject _content;
	private final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();

	private ContentServer() throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(CONTENT_FILE), StandardCharsets.UTF_8)) {
			_content = JsonParser.parseReader(reader).getAsJsonObject();
		}
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/**
	 * Returns the running server, or starts one.
	 */
	public static synchronized ContentServer start() throws IOException {
		if (_running == null) {
			_running = new ContentServer();
		}
		return _running;
	}

	/**
	 * Stops the running server, if any; start() may be called again afterwards.
	 */
	public static synchronized void stop() {
		if (_running != null) {
			_running._server.stop(0);
			_running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("content server at " + BASE_URL + "mobile.svc/start/ottawacitizen?format=json&device=Android&version=1");
	}

	// region Routing

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] p = exchange.getRequestURI().getPath().split("/");
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Object answer = null;
			if (p.length > 2 && p[1].equals("southparc")) {
				answer = route(p, query);
			}
			if (answer == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) answer);
			} else {
				send(exchange, 200, "application/json; charset=utf-8", _gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * p is the request path split at "/": "", "southparc", then the rest. Returns JSON, PNG bytes, or null
	 * for 404.
	 */
	private Object route(String[] p, Map<String, String> query) throws IOException {
		String pub = _content.get("PublicationId").getAsString();
		String path = String.join("/", Arrays.copyOfRange(p, 2, p.length));

		if (path.equals("mobile.svc/start/ottawacitizen")) return entry();
		if (path.equals("api/editions/" + pub)) return sectionsIndex();
		if (p.length == 6 && path.startsWith("api/section/" + pub + "/")) {
			JsonObject section = findSection(p[5]);
			return section == null ? null : section(section);
		}
		if (p.length == 5 && path.startsWith("api/story/")) {
			JsonObject story = findStory(p[4]);
			return story == null ? null : standaloneStory(story);
		}
		if (path.equals("api/breakingnews")) return breakingNews();
		if (p.length == 6 && path.startsWith("api/weather/")) return weather(p[4], p[5]);
		if (p.length == 5 && path.startsWith("query.svc/relatedcontent/")) {
			JsonObject story = findStory(p[4]);
			return story == null ? null : relatedContent(story);
		}
		if (p.length == 4 && p[2].equals("img") && p[3].endsWith(".png")) {
			return png(p[3], intParam(query, "width"), intParam(query, "height"));
		}
		return null;
	}

	// endregion

	// region Documents

	private JsonObject entry() {
		JsonArray methods = new JsonArray();
		String[][] names = {
				{ "CurrentEditions", "api/editions/" },
				{ "Section", "api/section/" },
				{ "Story", "api/story/" },
				{ "BreakingNews", "api/breakingnews" },
				{ "CurrentConditions", "api/weather" } };
		for (String[] n : names) {
			JsonObject method = new JsonObject();
			method.addProperty("Name", n[0]);
			method.addProperty("URL", n[1]);
			methods.add(method);
		}
		JsonObject entry = new JsonObject();
		entry.add("APIMethods", methods);
		entry.add("Ads", _content.get("Ads"));
		entry.add("PublicationId", _content.get("PublicationId"));
		entry.add("ExternalSections", _content.get("ExternalSections"));
		return entry;
	}

	private JsonObject sectionsIndex() {
		JsonArray sections = new JsonArray();
		for (JsonElement e : _content.getAsJsonArray("Sections")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject index = new JsonObject();
			index.add("ID", s.get("ID"));
			index.add("Name", s.get("Name"));
			index.add("Type", s.get("Type"));
			sections.add(index);
		}
		JsonObject metadata = new JsonObject();
		metadata.add("Sections", sections);
		return metadata;
	}

	/**
	 * Keeps the data file's key order, so ID comes before Galleries.
	 */
	private JsonObject section(JsonObject data) {
		JsonObject section = new JsonObject();
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			if (e.getKey().equals("Stories")) {
				JsonArray stories = new JsonArray();
				for (JsonElement s : e.getValue().getAsJsonArray()) {
					stories.add(story(s.getAsJsonObject()));
				}
				section.add("Stories", stories);
			} else if (e.getKey().equals("Galleries")) {
				JsonArray galleries = new JsonArray();
				for (JsonElement g : e.getValue().getAsJsonArray()) {
					JsonObject gallery = new JsonObject();
					gallery.add("Title", g.getAsJsonObject().get("Title"));
					gallery.add("Photos", images(g.getAsJsonObject().getAsJsonArray("Photos")));
					galleries.add(gallery);
				}
				section.add("Galleries", galleries);
			} else {
				section.add(e.getKey(), e.getValue());
			}
		}
		return section;
	}

	/**
	 * A story as sections, breaking news and related stories carry it: the data's own keys, with
	 * MinutesAgo turned into Version, image names into Images, the video into Videos, plus URL and BaseURL.
	 */
	private JsonObject story(JsonObject data) {
		JsonObject story = new JsonObject();
		String id = data.get("ID").getAsString();
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			String key = e.getKey();
			if (key.equals("MinutesAgo")) {
				story.addProperty("Version", date(System.currentTimeMillis() - e.getValue().getAsLong() * 60000));
			} else if (key.equals("Images")) {
				story.add("Images", images(e.getValue().getAsJsonArray()));
			} else if (key.equals("Video")) {
				JsonObject v = e.getValue().getAsJsonObject();
				String videoId = v.get("Id").getAsString();
				JsonObject video = new JsonObject();
				video.addProperty("URL", HOST + "/web/video?vendor=Kaltura&id=" + videoId);
				video.addProperty("Id", videoId);
				video.addProperty("OoyalaId", videoId);
				video.add("Caption", v.get("Caption"));
				video.addProperty("Thumbnail", imageUrl("video-" + videoId));
				JsonArray videos = new JsonArray();
				videos.add(video);
				story.add("Videos", videos);
			} else if (!key.equals("Related")) {
				story.add(key, e.getValue());
			}
		}
		story.addProperty("URL", HOST + "/web/story/" + id);
		story.addProperty("BaseURL", HOST + "/web/story/" + id);
		return story;
	}

	private JsonObject standaloneStory(JsonObject data) {
		JsonObject story = story(data);
		JsonArray related = new JsonArray();
		for (JsonObject r : related(data)) {
			related.add(story(r));
		}
		story.add("RelatedStories", related);
		return story;
	}

	private JsonArray relatedContent(JsonObject data) {
		JsonArray list = new JsonArray();
		for (JsonObject r : related(data)) {
			JsonObject item = new JsonObject();
			item.addProperty("ID", Long.parseLong(r.get("ID").getAsString()));
			item.add("Title", r.get("Title"));
			item.add("Abstract", r.get("Abstract"));
			item.addProperty("PublishedOn", date(System.currentTimeMillis() - r.get("MinutesAgo").getAsLong() * 60000));
			list.add(item);
		}
		return list;
	}

	private JsonObject breakingNews() {
		JsonArray stories = new JsonArray();
		for (JsonElement id : _content.getAsJsonArray("BreakingNews")) {
			stories.add(story(findStory(id.getAsString())));
		}
		JsonObject breaking = new JsonObject();
		breaking.add("Stories", stories);
		return breaking;
	}

	private JsonObject weather(String region, String city) {
		JsonObject cities = _content.getAsJsonObject("Weather").getAsJsonObject(region);
		if (cities == null || !cities.has(city)) return null;

		JsonObject weather = cities.getAsJsonObject(city).deepCopy();
		long now = System.currentTimeMillis();
		weather.addProperty("CurrentDate", date(now));
		weather.addProperty("CurrentIcon", imageUrl(weather.get("CurrentIcon").getAsString()));
		JsonArray periods = weather.getAsJsonArray("WeatherForecastShortTermTimePeriods");
		for (int i = 0; i < periods.size(); i++) {
			JsonObject period = periods.get(i).getAsJsonObject();
			period.addProperty("Id", i);
			period.addProperty("Date", date(now + i * 6 * 3600000L));
			period.addProperty("Icon", imageUrl(period.get("Icon").getAsString()));
		}
		return weather;
	}

	private byte[] png(String fileName, int width, int height) throws IOException {
		if (width <= 0 && height <= 0) {
			width = 320;
			height = 240;
		} else if (width <= 0) {
			width = height * 4 / 3;
		} else if (height <= 0) {
			height = width * 3 / 4;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int hash = fileName.hashCode();
		int[] row = new int[width];
		Arrays.fill(row, Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.5f, 0.6f + ((hash >>> 16) & 0xff) / 1024f));
		for (int y = 0; y < height; y++) {
			image.setRGB(0, y, width, 1, row, 0, width);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// endregion

	// region Helpers

	private JsonObject findSection(String id) {
		for (JsonElement e : _content.getAsJsonArray("Sections")) {
			if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private JsonObject findStory(String id) {
		for (JsonElement section : _content.getAsJsonArray("Sections")) {
			for (JsonElement e : section.getAsJsonObject().getAsJsonArray("Stories")) {
				if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
			}
		}
		return null;
	}

	private List<JsonObject> related(JsonObject data) {
		List<JsonObject> list = new ArrayList<>();
		if (data.has("Related")) {
			for (JsonElement id : data.getAsJsonArray("Related")) {
				list.add(findStory(id.getAsString()));
			}
		}
		return list;
	}

	/**
	 * Image objects with "Name" replaced by the image's "URL"; other keys (Caption, Credit, Distributor) kept.
	 */
	private JsonArray images(JsonArray data) {
		JsonArray images = new JsonArray();
		for (JsonElement e : data) {
			JsonObject image = new JsonObject();
			for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet()) {
				if (p.getKey().equals("Name")) {
					image.addProperty("URL", imageUrl(p.getValue().getAsString()));
				} else {
					image.add(p.getKey(), p.getValue());
				}
			}
			images.add(image);
		}
		return images;
	}

	private static String imageUrl(String name) {
		return BASE_URL + "img/" + name + ".png";
	}

	private static String date(long millis) {
		return "/Date(" + millis + "+0000)/";
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return query;
	}

	private static int intParam(Map<String, String> query, String name) {
		try {
			return Integer.parseInt(query.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	// endregion
}
