/*
 * Exercises class generation end to end: each test makes a holder for a new class name, adds,
 * changes or copies methods, sets interfaces and a superclass, writes the class and calls the
 * result through reflection. Every name is PACKAGE plus a suffix used by one test only, so no
 * class is defined twice in the shared loader. The remaining tests check ID generation and that
 * broken source, a class the pool cannot find and a method a template lacks each end in the
 * expected exception.
 */
package pt.bratevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import pt.bratevex.utils.bytecode.exceptions.CodeGenerationException;
import pt.bratevex.utils.bytecode.holders.ClassHolder;
import pt.bratevex.utils.bytecode.holders.MethodHolder;
import pt.bratevex.utils.fixtures.BaseGreeter;
import pt.bratevex.utils.fixtures.Greeting;
import pt.bratevex.utils.fixtures.GreetingTemplate;
import pt.bratevex.utils.fixtures.Inspected;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Class generation jobs. Each test generates classes under its own names, since a name can be
 * defined once per class loader.
 */
public class CodeGenUtil4JavassistTest {

	private static final String PACKAGE = "pt.bratevex.generated.";

	/**
	 * Invokes the first public method whose name and argument count match, so two overloads with
	 * the same count cannot be told apart here. The varargs box the arguments (2 and 3 become
	 * Integer), and a primitive result comes back boxed, which lets assertEquals(5, ...) compare
	 * Integer with Integer.
	 */
	private static Object call(Object target, String method, Object... args) throws Exception {
		for (java.lang.reflect.Method candidate : target.getClass().getMethods()) {
			if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
				return candidate.invoke(target, args);
			}
		}
		// Reached only when no public method matched both the name and the argument count.
		throw new NoSuchMethodException(method);
	}

	@Test
	public void generatesAClassWhoseMethodRuns() throws Exception {
		ClassHolder holder = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "Adder");
		holder.addMethod("public int add(int a, int b) { return a + b; }");

		// The written class keeps the full name given at creation; the call then checks that
		// add(2, 3) gives 5 on an instance taken from the holder.
		assertEquals(PACKAGE + "Adder", holder.writeClass().getName());
		assertEquals(5, call(holder.getClassInstance(), "add", 2, 3));
	}

	@Test
	public void changesMethodsBeforeTheClassIsWritten() throws Exception {
		ClassHolder holder = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "Changed");
		holder.addMethod("public String echo(String s) { return s; }");
		holder.addMethod("public int value() { return 1; }");
		// Only the body is swapped, so value() now returns 2 instead of 1.
		holder.updateMethodSource("value", "{ return 2; }");
		// addMethod drops a method whose name exists; addOrReplaceMethod adds it.
		holder.addMethod("public int value(int x) { return x; }");
		// After this call value(int) multiplies by 10, so value(3) gives 30 further down.
		holder.addOrReplaceMethod("public int value(int x) { return x * 10; }");
		MethodHolder echo = holder.getMethods().get("echo");
		// In Javassist source $1 is the first parameter and $_ the return value, so echo("x") sees
		// "before-x" inside and returns "before-x-after".
		echo.addBeforeSource("{ $1 = \"before-\" + $1; }");
		echo.addAfterSource("{ $_ = $_ + \"-after\"; }");

		holder.writeClass();
		Object instance = holder.getClassInstance();
		assertEquals("before-x-after", call(instance, "echo", "x"));
		// getMethod with explicit parameter types picks the no-argument value(), which keeps the
		// body set by updateMethodSource.
		assertEquals(2, instance.getClass().getMethod("value").invoke(instance));
		assertEquals(30, instance.getClass().getMethod("value", int.class).invoke(instance, 3));
	}

	@Test
	public void copiesFromATemplateClass() throws Exception {
		// A holder over an existing compiled class serves as the template that the generated
		// classes copy from.
		ClassHolder template = new ClassHolder(GreetingTemplate.class.getName());
		ClassHolder all = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "CopiedAll");
		// The test expects the full copy to implement Greeting, gain the public int field counter
		// and keep the @Inspected annotation on farewell.
		all.copyAllFromClass(template);
		ClassHolder one = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "CopiedOne");
		// Only farewell is copied; the asserts below show this class neither implements Greeting
		// nor contains greet.
		one.copyMethodFromClass(template, "farewell");

		Object copiedAll = all.writeClass().getDeclaredConstructor().newInstance();
		assertEquals("Hello Ann", ((Greeting) copiedAll).greet("Ann"));
		assertEquals("Bye Ann", call(copiedAll, "farewell", "Ann"));
		assertEquals(int.class, copiedAll.getClass().getField("counter").getType());
		assertEquals("bye", copiedAll.getClass().getMethod("farewell", String.class).getAnnotation(Inspected.class).name());
		Object copiedOne = one.writeClass().getDeclaredConstructor().newInstance();
		assertEquals("Bye Bob", call(copiedOne, "farewell", "Bob"));
		assertFalse(copiedOne instanceof Greeting);
		assertFalse(one.containsMethod("greet"));
	}

	@Test
	public void setsInterfacesAndSuperclass() throws Exception {
		ClassHolder byHolder = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "ByHolder");
		byHolder.addMethod("public String greet(String name) { return \"Hi \" + name; }");
		// Interface and superclass are set through the holder's own methods here, and through the
		// static helpers taking a name for the second class.
		byHolder.addInterface(new ClassHolder(Greeting.class.getName()));
		byHolder.setSuperClass(BaseGreeter.class.getName());
		ClassHolder byName = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "ByName");
		byName.addMethod("public String greet(String name) { return \"Yo \" + name; }");
		CodeGenUtil4Javassist.implementInterface(byName, Greeting.class.getName());
		CodeGenUtil4Javassist.setSuperClass(byName, BaseGreeter.class.getName());

		// Both routes must give the same result, seen through the holder and through a lookup by
		// class name.
		for (ClassHolder holder : new ClassHolder[] { byHolder, byName }) {
			assertTrue(CodeGenUtil4Javassist.hasInterface(holder, Greeting.class.getName()));
			assertTrue(CodeGenUtil4Javassist.hasInterface(holder.getFQName(), Greeting.class.getName()));
			assertEquals(BaseGreeter.class.getName(), holder.getSuperClass());
			assertEquals(BaseGreeter.class.getName(), CodeGenUtil4Javassist.getSuperClassName(holder.getFQName()));
		}
		// An interface that was never added reads as false.
		assertFalse(CodeGenUtil4Javassist.hasInterface(PACKAGE + "ByName", Runnable.class.getName()));

		// The instance casts to both Greeting and BaseGreeter, which shows the interface and the
		// superclass both reached the loaded class.
		Object instance = byHolder.writeClass().getDeclaredConstructor().newInstance();
		assertEquals("Hi Al", ((Greeting) instance).greet("Al"));
		assertEquals("base", ((BaseGreeter) instance).base());
		instance = byName.writeClass().getDeclaredConstructor().newInstance();
		assertEquals("Yo Al", ((Greeting) instance).greet("Al"));
		assertEquals("base", ((BaseGreeter) instance).base());
	}

	@Test
	public void generatesIdsFromTheSimpleName() {
		// The ID is the simple name in lower case, so "a.b.MyClass" and "MyClass" both give
		// "myclass".
		assertEquals("myclass", CodeGenUtils.generateID("a.b.MyClass"));
		assertEquals("myclass", CodeGenUtils.generateID("MyClass"));
	}

	@Test
	public void reportsSourceThatDoesNotCompile() throws Exception {
		ClassHolder holder = CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "Broken");
		try {
			// A broken signature fails at addMethod itself, not later at writeClass.
			holder.addMethod("public int broken( { return 1; }");
			fail("compiled a broken source");
		} catch (CodeGenerationException expected) {
		}
		holder.addMethod("public int fine() { return 1; }");
		try {
			// A body naming an undefined variable fails when the body is set.
			holder.updateMethodSource("fine", "{ return undefinedName; }");
			fail("compiled a broken body");
		} catch (CodeGenerationException expected) {
		}
	}

	@Test(expected = ResourceNotFoundException.class)
	public void reportsAClassThePoolCannotFind() throws Exception {
		// No class of this name exists, so building the holder throws ResourceNotFoundException.
		new ClassHolder("pt.bratevex.generated.DoesNotExist");
	}

	@Test(expected = CodeGenerationException.class)
	public void reportsAMethodTheTemplateLacks() throws Exception {
		// The template has no method named missing, so the copy throws CodeGenerationException.
		CodeGenUtil4Javassist.createNewClassHolder(PACKAGE + "NoSuchCopy")
				.copyMethodFromClass(new ClassHolder(GreetingTemplate.class.getName()), "missing");
	}
}
