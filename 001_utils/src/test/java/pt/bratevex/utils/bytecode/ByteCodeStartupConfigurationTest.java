/*
 * Checks the two startup flags read from bytecode.properties. Without the file on the class path
 * both read false. With a file, the utils and Javassist classes are loaded again in a fresh
 * URLClassLoader so the flags are read from that file, and compiling one method then prints its
 * source and a timing line to System.out, which the test captures and matches.
 */
package pt.bratevex.utils.bytecode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javassist.ClassPool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.bratevex.utils.CodeGenUtil4Javassist;

/**
 * The flags are read once per class loader, so the case with a bytecode.properties file loads the
 * classes again in a loader of their own.
 */
public class ByteCodeStartupConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void flagsAreFalseWithoutTheFile() {
		// The test class path must not hold bytecode.properties, or these flags would come from
		// it.
		assertNull(Thread.currentThread().getContextClassLoader().getResource(ByteCodeStartupConfiguration.CONFIGURATION_FILE));
		assertFalse(ByteCodeStartupConfiguration.isShowSource());
		assertFalse(ByteCodeStartupConfiguration.isTrackTimes());
	}

	@Test
	public void flagsFromTheFileMakeTheHelpersPrint() throws Exception {
		// tracktimes is written as "TRUE"; the test expects both spellings to read as true.
		Files.writeString(folder.getRoot().toPath().resolve(ByteCodeStartupConfiguration.CONFIGURATION_FILE), "showsource=true\ntracktimes=TRUE\n");
		URL[] classPath = { CodeGenUtil4Javassist.class.getProtectionDomain().getCodeSource().getLocation(),
				ClassPool.class.getProtectionDomain().getCodeSource().getLocation(), folder.getRoot().toURI().toURL() };
		ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
		PrintStream previousOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// With the platform loader as parent, the application loader's copies are not reused; the
		// class path lists the utils classes, Javassist and the temporary folder with the file.
		try (URLClassLoader loader = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
			// The context loader is switched as well, the same loader the first test uses to look
			// the file up.
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> configuration = loader.loadClass(ByteCodeStartupConfiguration.class.getName());
			assertTrue((Boolean) configuration.getMethod("isShowSource").invoke(null));
			assertTrue((Boolean) configuration.getMethod("isTrackTimes").invoke(null));

			Class<?> util = loader.loadClass(CodeGenUtil4Javassist.class.getName());
			// Calls go through reflection, since classes from the new loader are not the ones this
			// test was compiled against.
			Object ctClass = util.getMethod("createNewClass", String.class).invoke(null, "pt.bratevex.generated.Printed");
			// Output is captured only around the method compile.
			System.setOut(new PrintStream(out, true));
			util.getMethod("addMethodSourceToClass", String.class, loader.loadClass("javassist.CtClass")).invoke(null,
					"public int one() { return 1; }", ctClass);
		} finally {
			// Restored in finally so a failed assertion does not leave System.out or the context
			// loader pointing at the closed loader.
			System.setOut(previousOut);
			Thread.currentThread().setContextClassLoader(previousLoader);
		}

		String printed = out.toString();
		assertTrue(printed, printed.contains("Compiling new Method: \n     | public int one() { return 1; }"));
		// The timing line carries the simple class name, the method source and a millisecond
		// count, such as "Printed - Added Method: ... (3ms)".
		assertTrue(printed, printed.matches("(?s).*Printed - Added Method: public int one\\(\\) \\{ return 1; \\} \\(\\d+ms\\).*"));
	}
}
