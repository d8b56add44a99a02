/*
 * Reads compiled fixture classes through ClassHolder, MethodHolder and AnnotationHolder and checks
 * members, explicit and default annotation values, nested annotation arrays, meta-annotations and
 * annotations kept with class retention. It also checks the caches: a holder sees changes made
 * straight to its CtClass only after update, deleteClassFromRepository removes the class from
 * HolderRepository, and after cleanUp and initializeInternals the repository fills again when a
 * new holder is built.
 */
package pt.bratevex.utils.bytecode.holders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Map;

import javassist.CtClass;
import javassist.CtNewMethod;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.IntegerMemberValue;

import org.junit.Test;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.fixtures.BaseGreeter;
import pt.bratevex.utils.fixtures.Inspected;
import pt.bratevex.utils.fixtures.InspectedSample;
import pt.bratevex.utils.fixtures.Marker;

/**
 * Inspection of a compiled class through the holders, and their caches.
 */
public class ClassHolderInspectionTest {

	private static final String SAMPLE = InspectedSample.class.getName();
	private static final String INSPECTED = Inspected.class.getName();

	@Test
	public void inspectsMembersAndAnnotationsOfACompiledClass() throws Exception {
		ClassHolder sample = new ClassHolder(SAMPLE);

		// getMethods holds declared methods only, here describe; getAllMethods also holds
		// inherited ones such as base.
		assertEquals(Arrays.asList("describe"), Arrays.asList(sample.getMethods().keySet().toArray()));
		assertTrue(sample.getAllMethods().containsKey("base"));
		assertTrue(sample.getAttributes().containsKey("label"));
		// Field annotations are reached through the attribute holder, keyed by the annotation's
		// full name.
		assertEquals("field", memberString(sample.getAttributes().get("label").getAnnotations().get(INSPECTED), "name"));
		AnnotationHolder onMethod = sample.getMethods().get("describe").getAnnotations().get(INSPECTED);
		assertTrue(onMethod.isMethodAnnotation());
		// The method sets level to 7 explicitly, unlike the class annotation below.
		assertEquals(7, ((IntegerMemberValue) onMethod.getMembers().get("level").getManagedMemberValue()).getValue());

		AnnotationHolder onClass = sample.getAnnotations().get(INSPECTED);
		Map<String, AnnotationMemberValueHolder> members = onClass.getMembers();
		assertEquals("sample", CodeGenUtil4Javassist.convertMemberValueToString(members.get("name").getManagedMemberValue()));
		// Array members come out through the convert helpers; markers is an array of nested
		// annotations, and the one at index 1 has value "m2".
		assertArrayEquals(new String[] { "a", "b" },
				CodeGenUtil4Javassist.convertMemberValueToStringArray((ArrayMemberValue) members.get("tags").getManagedMemberValue()));
		AnnotationMemberValue[] markers = CodeGenUtil4Javassist.convertMemberValueToAnnotationArray((ArrayMemberValue) members.get("markers")
				.getManagedMemberValue());
		assertEquals("m2", CodeGenUtil4Javassist.convertMemberValueToString(markers[1].getValue().getMemberValue("value")));
		// Defaults, read from the annotation type
		assertEquals(3, ((IntegerMemberValue) members.get("level").getManagedMemberValue()).getValue());
		assertTrue(CodeGenUtil4Javassist.convertMemberValueToBoolean(members.get("enabled").getManagedMemberValue()));

		// The annotation name comes first and the class name second; Marker, which is not on the
		// sample, gives null.
		Annotation annotation = CodeGenUtil4Javassist.getTypeAnnotation(INSPECTED, SAMPLE);
		assertEquals(3, ((IntegerMemberValue) CodeGenUtil4Javassist.getAnnotationMemberValue(annotation, "level").getManagedMemberValue()).getValue());
		assertNull(CodeGenUtil4Javassist.getTypeAnnotation(Marker.class.getName(), SAMPLE));
		assertTrue(CodeGenUtil4Javassist.isClassAnnotatedWith(SAMPLE, INSPECTED));
		assertFalse(CodeGenUtil4Javassist.isClassAnnotatedWith(BaseGreeter.class.getName(), INSPECTED));
		// Only Inspected is listed for the sample class.
		assertEquals(Arrays.asList(INSPECTED), CodeGenUtil4Javassist.getTypeAnnotationsNames(SAMPLE));
		// Marker is reached through the annotation type, as a meta-annotation of Inspected.
		assertTrue(onClass.getMetaAnnotations().containsKey(Marker.class.getName()));
	}

	/** Kept in the class file only, so javac writes it to the invisible annotations attribute. */
	@Retention(RetentionPolicy.CLASS)
	@interface Hidden {
	}

	/** Overloads with other annotations, and members that carry class-retention annotations only. */
	public static class Overloads {
		/**
		 * Members carrying only the class-retained Hidden annotation.
		 */
		@Hidden
		public String note;

		@Hidden
		public void hidden() {
		}

		/**
		 * Two overloads of pick with different level values, and Marker on the second only.
		 */
		@Inspected(name = "first", level = 1)
		public void pick() {
		}

		@Inspected(name = "second", level = 2)
		@Marker
		public void pick(int index) {
		}
	}

	@Test
	public void readsOverloadsAndClassRetainedAnnotationsApart() throws Exception {
		String name = Overloads.class.getName();
		ClassHolder holder = new ClassHolder(name);

		// Members with only Hidden report no annotations, so class-retained annotations are not
		// read into the holders.
		assertTrue(holder.getAttributes().get("note").getAnnotations().isEmpty());
		assertTrue(holder.getMethods().get("hidden").getAnnotations().isEmpty());
		assertTrue(CodeGenUtil4Javassist.getTypeAnnotations(name).isEmpty());

		// A holder made per CtMethod keeps each overload's annotations apart, which a map keyed by
		// the name pick could not do.
		MethodHolder first = new MethodHolder(holder, holder.getManagedClass().getDeclaredMethod("pick", new CtClass[0]));
		MethodHolder second = new MethodHolder(holder, holder.getManagedClass().getDeclaredMethod("pick", new CtClass[] { CtClass.intType }));
		assertEquals(1, ((IntegerMemberValue) first.getAnnotations().get(INSPECTED).getMembers().get("level").getManagedMemberValue()).getValue());
		assertEquals(2, ((IntegerMemberValue) second.getAnnotations().get(INSPECTED).getMembers().get("level").getManagedMemberValue()).getValue());
		assertFalse(first.containsAnnotation(Marker.class.getName()));
		assertTrue(second.containsAnnotation(Marker.class.getName()));
	}

	/**
	 * Reads one member of an annotation as text.
	 */
	private static String memberString(AnnotationHolder annotation, String member) throws Exception {
		return CodeGenUtil4Javassist.convertMemberValueToString(annotation.getMembers().get(member).getManagedMemberValue());
	}

	@Test
	public void updateDropsTheCachedHolders() throws Exception {
		String name = "pt.bratevex.generated.Cached";
		ClassHolder holder = CodeGenUtil4Javassist.createNewClassHolder(name);
		holder.addMethod("public int first() { return 1; }");
		assertEquals(1, holder.getMethods().size());

		// Added straight to the CtClass, bypassing the holder, so the cached method map still
		// lacks second until update re-reads the class.
		holder.getManagedClass().addMethod(CtNewMethod.make("public int second() { return 2; }", holder.getManagedClass()));
		assertFalse(holder.getMethods().containsKey("second"));
		holder.update(holder.getManagedClass());
		assertTrue(holder.getMethods().containsKey("second"));

		// After deletion the repository no longer knows the class, its method map reads null and
		// the holder's name is cleared.
		holder.deleteClassFromRepository();
		assertFalse(HolderRepository.classExists(name));
		assertNull(HolderRepository.getMethods(name));
		assertNull(holder.getFQName());
	}

	@Test
	public void repositoryWorksAgainAfterCleanUpAndInitialization() throws Exception {
		assertTrue(new ClassHolder(SAMPLE).getMethods().containsKey("describe"));
		// cleanUp empties the repository, so even the sample class is gone.
		HolderRepository.cleanUp();
		assertFalse(HolderRepository.classExists(SAMPLE));

		HolderRepository.initializeInternals();
		// After initializeInternals the repository is usable but still empty until a new holder
		// fills it.
		assertNull(HolderRepository.getMethods(SAMPLE));
		assertTrue(new ClassHolder(SAMPLE).getMethods().containsKey("describe"));
		assertTrue(HolderRepository.classExists(SAMPLE));
	}
}
