package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's state, kept in memory: named tables of JSON rows, seeded from seed.json (what the app
 * only reads); every write a request makes lands here and shows in later reads.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int nextId = 1000;

	public static Store seeded() throws Exception {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		Store store = new Store();
		JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			Object value = seed.get(name);
			if (value instanceof JSONArray) {
				JSONArray rows = (JSONArray) value;
				for (int i = 0; i < rows.length(); i++) {
					store.table(name).add(rows.getJSONObject(i));
				}
			} else {
				store.table(name).add(seed.getJSONObject(name));
			}
		}
		return store;
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Rows of a table whose fields equal the given key/value pairs (values compared as strings). */
	public synchronized List<JSONObject> where(String name, String... pairs) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			boolean all = true;
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				all &= pairs[i + 1].equals(row.optString(pairs[i]));
			}
			if (all) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized JSONObject first(String name, String... pairs) {
		List<JSONObject> rows = where(name, pairs);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row under a new id (kept as a string, as the app reads ids). */
	public synchronized JSONObject insert(String name, JSONObject row) throws Exception {
		row.put("id", String.valueOf(nextId++));
		table(name).add(0, row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public synchronized boolean remove(String name, JSONObject row) {
		return row != null && table(name).remove(row);
	}

	/** Keeps an uploaded picture under a new path in the folder given (e.g. "/upload/topic/"); ApiServer serves it there. */
	public synchronized String keepUpload(String folder, byte[] data) throws Exception {
		boolean png = data.length > 1 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
		String path = folder + newId() + (png ? ".png" : ".jpg");
		table("uploads").add(new JSONObject().put("path", path).put("type", png ? "image/png" : "image/jpeg")
				.put("data", Base64.getEncoder().encodeToString(data)));
		return path;
	}

	/** The customer that a device key was bound to by login, or null. */
	public synchronized JSONObject customerByKey(String key) {
		JSONObject session = first("sessions", "key", key);
		if (session == null || session.optString("customer_id").isEmpty()) {
			return null;
		}
		return first("customers", "id", session.optString("customer_id"));
	}
}
