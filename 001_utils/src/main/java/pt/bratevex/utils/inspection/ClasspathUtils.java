package pt.bratevex.utils.inspection;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Crawls the entries of java.class.path, folders and jars alike.
 */
public class ClasspathUtils {

	/**
	 * Returns the class-path-relative names ("a/b/c.txt", with slashes) of the resources whose names
	 * end with the given text. A name found in several entries is listed once per entry.
	 */
	public static List<String> getClasspathFileNamesWithExtension(String ending) throws IOException {
		List<String> names = new ArrayList<String>();

		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);

			if (file.isDirectory()) {
				Path root = file.toPath();
				try (Stream<Path> paths = Files.walk(root)) {
					paths.filter(Files::isRegularFile).map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
							.filter(name -> name.endsWith(ending)).forEach(names::add);
				} catch (UncheckedIOException e) {
					throw e.getCause();
				}
			} else if (file.isFile()) {
				try (JarFile jar = new JarFile(file)) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						JarEntry jarEntry = entries.nextElement();
						if (!jarEntry.isDirectory() && jarEntry.getName().endsWith(ending)) {
							names.add(jarEntry.getName());
						}
					}
				}
			}
		}

		return names;
	}
}
