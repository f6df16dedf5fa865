/*
 * Runs in a fixed order, and each step feeds the next. The res/ tree is rebuilt in the target
 * directory and the cropper files are added to it. readR gives one map of ids from R.java, defined
 * gives a second map of what the copied tree declares, and the two are joined by type and by the
 * name as it appears in R. The joined result is written back into that same tree as public.xml and
 * ids.xml, and only then is aapt run on it. So defined must scan the finished copy, and aapt must
 * see both written files.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: compiles src/main/res (with the cropper aar's res/) through Debian's aapt so that every
 * resource gets the id src/main/java/com/dc/antu/R.java gives it.
 * It copies res/ to target/res, writes values/public.xml (for what res/ defines) and values/ids.xml
 * (every R.id) from R.java, runs aapt, keeps the cropper's R class, and writes the
 * test_config.properties through which Robolectric reads the resource table.
 * Args: basedir, target dir, aapt, framework-res.apk.
 */
public class Resources {
	/**
	 * Matches the header of a nested class such as "public static final class layout {" and
	 * captures "layout". readR treats every such line as the start of a new type section.
	 */
	static final Pattern R_TYPE = Pattern.compile("class (\\w+) \\{");
	/**
	 * Only hex int constants match, so int[] fields never match this pattern and are never taken
	 * as ids.
	 */
	static final Pattern R_INT = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
	/**
	 * Group 1 is the tag kind and group 2 its attribute text. string-array and integer-array come
	 * before string in the alternation so they are captured whole, and \b keeps a longer tag name
	 * from matching one of these as a prefix.
	 */
	static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|drawable|bool|integer|item)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]), target = Path.of(args[1]);
		String aapt = args[2], framework = args[3];
		Path res = target.resolve("res");
		// Clearing first matters because copyTree only overwrites: a file deleted from
		// src/main/res would otherwise stay in target/res and still be packaged.
		deleteTree(res);
		copyTree(base.resolve("src/main/res"), res);
		// The library directory is optional, and without it this block is skipped.
		Path cropper = target.resolve("aar/cropper/res");
		if (Files.isDirectory(cropper)) {
			// The library's own app_name and themes (values*, styles) would override the app's: only its
			// attrs, colour and layout are taken.
			Files.copy(cropper.resolve("layout/crop_image_view.xml"), res.resolve("layout/crop_image_view.xml"),
					StandardCopyOption.REPLACE_EXISTING);
			// (?s) lets .*? cross lines, and the lazy match removes each app_name string and each
			// style element on its own instead of everything between the first and the last.
			String values = Files.readString(cropper.resolve("values/values.xml"), StandardCharsets.UTF_8)
					.replaceAll("(?s)<string name=\"app_name\">.*?</string>|<style .*?</style>", "");
			Files.writeString(res.resolve("values/cropper_values.xml"), values);
		}

		Map<String, Map<String, String>> rIds = readR(base.resolve("src/main/java/com/dc/antu/R.java"));
		Map<String, Map<String, String>> defined = defined(res);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Every R.id name is declared here, including ids that no scanned file defines, so that
		// aapt creates each one.
		for (String name : rIds.getOrDefault("id", Map.of()).keySet()) {
			ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
		}
		// defined never scans layouts for ids, so the R.id names are merged in here as
		// name-to-name pairs. Without this step the public loop below would not pin any id.
		defined.computeIfAbsent("id", k -> new TreeMap<>()).putAll(nameMap(rIds.getOrDefault("id", Map.of()).keySet()));
		List<String> unknown = new ArrayList<>();
		// For each type and R name that res/ defines, the hex id is taken from R.java. For
		// example, a style written "Theme.App" is keyed Theme_App; if R.style.Theme_App is
		// 0x7f0a0001, the line emitted is <public type="style" name="Theme.App" id="0x7f0a0001"/>.
		for (Map.Entry<String, Map<String, String>> type : defined.entrySet()) {
			Map<String, String> known = rIds.getOrDefault(type.getKey(), Map.of());
			for (Map.Entry<String, String> e : type.getValue().entrySet()) {
				String id = known.get(e.getKey());
				// Names with no R.java id are left out of public.xml, so aapt gives them ids of
				// its own. The list is collected only to print it.
				if (id == null) { unknown.add(type.getKey() + "/" + e.getValue()); continue; }
				pub.append("  <public type=\"").append(type.getKey()).append("\" name=\"").append(e.getValue())
						.append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		if (!unknown.isEmpty()) System.out.println("Resources not in R.java (ids left to aapt): " + unknown);
		// The values directory is created in case the copied res/ had none.
		Files.createDirectories(res.resolve("values"));
		Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
		Files.writeString(res.resolve("values/ids.xml"), ids.append("</resources>\n"));

		Path gen = target.resolve("aapt-r");
		deleteTree(gen);
		Files.createDirectories(gen);
		// -J names where aapt writes the R classes, -F the packaged resource file that the test
		// config points to, and -I the framework package it links against. --extra-packages makes
		// aapt also generate an R class for the cropper package.
		List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", res.toString(),
				"-I", framework, "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
				"--extra-packages", "com.edmodo.cropper"));
		Path assets = base.resolve("src/main/assets");
		if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// inheritIO sends aapt's output to this build's console, and a non-zero exit stops the
		// build before any result is copied.
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

		// Only the cropper R class is kept. The app compiles against its own source R.java, and
		// public.xml has already made its ids agree with the packaged resources.
		Path cropperR = target.resolve("generated-sources/aapt/com/edmodo/cropper/R.java");
		Files.createDirectories(cropperR.getParent());
		Files.copy(gen.resolve("com/edmodo/cropper/R.java"), cropperR, StandardCopyOption.REPLACE_EXISTING);

		// Robolectric reads com/android/tools/test_config.properties from the test classpath, so
		// the file is written under test-classes at that path.
		Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
				+ "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
				+ (Files.isDirectory(assets) ? "android_merged_assets=" + assets.toAbsolutePath() + "\n" : "")
				+ "android_custom_package=com.dc.antu\n");
	}

	/** type -> (R name -> hex id), from src/main/java/com/dc/antu/R.java. */
	static Map<String, Map<String, String>> readR(Path rJava) throws IOException {
		// The outer map keeps R.java's type order. Each inner TreeMap sorts by field name, so
		// ids.xml lists the ids alphabetically.
		Map<String, Map<String, String>> out = new LinkedHashMap<>();
		String type = null;
		for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
			Matcher t = R_TYPE.matcher(line);
			// A class header line holds no field, so the loop moves straight to the next line.
			if (t.find()) { type = t.group(1); continue; }
			Matcher m = R_INT.matcher(line);
			// type != null drops constants that come before any nested class. styleable is skipped
			// because its constants are not resource ids that public.xml can pin.
			if (m.find() && type != null && !type.equals("styleable")) {
				out.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), m.group(2));
			}
		}
		return out;
	}

	/** type -> (R name -> name as written in res/) for everything res/ defines. */
	static Map<String, Map<String, String>> defined(Path res) throws IOException {
		// A TreeMap gives a stable type order, so public.xml comes out the same on every run.
		Map<String, Map<String, String>> out = new TreeMap<>();
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				// Qualifiers are stripped, so drawable-hdpi and values-zh count as drawable and
				// values, and the same name in several qualified folders ends up as one entry.
				String type = dir.getFileName().toString().split("-")[0];
				try (Stream<Path> files = Files.list(dir)) {
					for (Path f : (Iterable<Path>) files::iterator) {
						String file = f.getFileName().toString();
						if (!type.equals("values")) {
							// The name is cut at the first dot, so ic_launcher.9.png becomes
							// ic_launcher.
							String name = file.substring(0, file.indexOf('.'));
							out.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
							continue;
						}
						// The file is scanned with the regex rather than parsed as XML, so a
						// matching tag inside an XML comment is counted too.
						Matcher m = VALUE.matcher(Files.readString(f, StandardCharsets.UTF_8));
						while (m.find()) {
							Matcher n = NAME.matcher(m.group(2));
							// Names with the android: prefix refer to the framework's own
							// attributes, so they are not given app ids.
							if (!n.find() || n.group(1).startsWith("android:")) continue;
							String kind = m.group(1);
							// A bare item takes its type from its type attribute. Items in styles
							// and arrays have no type attribute and are skipped.
							if (kind.equals("item")) {
								Matcher t = TYPE.matcher(m.group(2));
								if (!t.find()) continue;
								kind = t.group(1);
							}
							// string-array and integer-array both appear in R under array.
							if (kind.endsWith("array")) kind = "array";
							// The key replaces dots with underscores to match the R field name,
							// while the value keeps the name as written for public.xml. A name
							// defined again in another values folder overwrites the earlier entry
							// with the same pair.
							out.computeIfAbsent(kind, k -> new TreeMap<>()).put(n.group(1).replace('.', '_'), n.group(1));
						}
					}
				}
			}
		}
		return out;
	}

	/**
	 * Builds an identity map so that plain R.id names take the same name-to-written-name shape
	 * that defined produces.
	 */
	static Map<String, String> nameMap(Iterable<String> names) {
		Map<String, String> m = new TreeMap<>();
		for (String n : names) m.put(n, n);
		return m;
	}

	/**
	 * Files.walk visits a directory before its contents, so each destination directory exists
	 * before files are copied into it. Resolving rel.toString() lets the copy work across file
	 * systems.
	 */
	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path rel = from.relativize(p);
				Path dest = to.resolve(rel.toString());
				if (Files.isDirectory(p)) { Files.createDirectories(dest); continue; }
				Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Sorting in reverse puts every path after its own children, so files and subdirectories are
	 * removed before the directory that holds them. A false result from delete() is ignored.
	 */
	static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p)) return;
		try (Stream<Path> all = Files.walk(p)) {
			all.sorted((a, b) -> b.compareTo(a)).forEach(x -> x.toFile().delete());
		}
	}
}
