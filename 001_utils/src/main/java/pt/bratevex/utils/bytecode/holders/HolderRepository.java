/*
 * Process-wide static caches, keyed by holder unique IDs, that the holder classes consult before
 * rebuilding data from Javassist: classes by fully qualified name, per-class method and attribute
 * maps, per-element annotation maps and per-annotation member maps. Holders read with a getter,
 * compute on null, then store with an add method. Deleting a class cascades through its cached
 * methods and attributes to their annotations and annotation members. cleanUp nulls all five maps,
 * so initializeInternals must run before further use.
 */
package pt.bratevex.utils.bytecode.holders;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.CtClass;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

public class HolderRepository {

	private static Map<String, Map<String, AnnotationMemberValueHolder>> annotationMembers = new ConcurrentHashMap<>();
	private static Map<String, Map<String, AnnotationHolder>> annotations = new ConcurrentHashMap<>();
	private static Map<String, Map<String, AttributeHolder>> attributes = new ConcurrentHashMap<>();
	/**
	 * Keyed by CtClass.getName(); unlike the other maps, getClass fills it on a miss.
	 */
	private static Map<String, CtClass> classes = new ConcurrentHashMap<>();
	private static Map<String, Map<String, MethodHolder>> methods = new ConcurrentHashMap<>();

	/**
	 * Replaces any map already stored under the same ID.
	 */
	public static void addAnnotationMembers(String id, Map<String, AnnotationMemberValueHolder> annotationMembers) {
		HolderRepository.annotationMembers.put(id, annotationMembers);
	}

	public static void addAnnotations(String id, Map<String, AnnotationHolder> annotations) {
		HolderRepository.annotations.put(id, annotations);
	}

	public static void addAttributes(String id, Map<String, AttributeHolder> attributes) {
		HolderRepository.attributes.put(id, attributes);
	}

	public static void addClass(CtClass clazz) {
		classes.put(clazz.getName(), clazz);
	}

	public static void addMethods(String id, Map<String, MethodHolder> methods) {
		HolderRepository.methods.put(id, methods);
	}

	public static boolean classExists(String id) {
		// Only this accessor checks for the nulled state that cleanUp leaves.
		if (classes == null) {
			return false;
		}
		return classes.get(id) != null;
	}

	/**
	 * Releases the repository internals by setting them to null.
	 * 
	 * {@link #initializeInternals()} must be called before the repository is used
	 * again, otherwise a {@link NullPointerException} will most probably be thrown
	 */
	public static void cleanUp() {
		classes = null;
		methods = null;
		attributes = null;
		annotations = null;
		annotationMembers = null;
	}

	private static void deleteAnnotations(String id) {
		Map<String, AnnotationHolder> annotations = HolderRepository.annotations.get(id);

		if (annotations != null) {
			for (AnnotationHolder annotation : annotations.values()) {
				// Member maps are keyed by each annotation's own unique ID, so they must be
				// removed while the annotation map that lists them is still available.
				HolderRepository.annotationMembers.remove(annotation.getUniqueID());
			}
		}

		HolderRepository.annotations.remove(id);
	}

	public static void deleteClassAndReferences(String id) {
		// The method and attribute maps are read before removal because their entries supply the
		// IDs under which their annotations are cached.
		Map<String, MethodHolder> classMethods = HolderRepository.methods.get(id);
		Map<String, AttributeHolder> classAttributes = HolderRepository.attributes.get(id);

		if (classMethods != null) {
			for (MethodHolder method : classMethods.values()) {
				deleteAnnotations(method.getUniqueID());
			}
		}

		if (classAttributes != null) {
			for (AttributeHolder attribute : classAttributes.values()) {
				deleteAnnotations(attribute.getUniqueID());
			}
		}

		// The class's own annotations are cached under the class ID itself.
		deleteAnnotations(id);

		HolderRepository.methods.remove(id);
		HolderRepository.attributes.remove(id);
		// The CtClass goes last, so a later getClass call reloads it from Javassist.
		HolderRepository.classes.remove(id);
	}

	public static Map<String, AnnotationMemberValueHolder> getAnnotationMembers(String id) {
		return annotationMembers.get(id);
	}

	public static Map<String, AnnotationHolder> getAnnotations(String id) {
		return annotations.get(id);
	}

	public static Map<String, AttributeHolder> getAttributes(String id) {
		return attributes.get(id);
	}

	public static CtClass getClass(String className) throws ResourceNotFoundException {

		CtClass clazz = classes.get(className);

		if (clazz == null) {
			// Not in the repository yet: load it and keep it
			clazz = CodeGenUtil4Javassist.getClass(className);
			addClass(clazz);
		}
		return clazz;
	}

	public static Map<String, MethodHolder> getMethods(String id) throws ResourceNotFoundException {
		return methods.get(id);
	}

	/**
	 * Recreates any repository internals that are null, as after a call to
	 * {@link #cleanUp()}.
	 */
	public static void initializeInternals() {
		if (classes == null) {
			// Recreated maps are plain HashMaps, unlike the ConcurrentHashMaps created at class
			// load, so after a cleanUp cycle they accept null keys and values.
			classes = new HashMap<>();
		}

		if (methods == null) {
			methods = new HashMap<>();
		}

		if (attributes == null) {
			attributes = new HashMap<>();
		}

		if (annotations == null) {
			annotations = new HashMap<>();
		}

		if (annotationMembers == null) {
			annotationMembers = new HashMap<>();
		}
	}

	public static void updateClass(CtClass clazz) {
		// Overwrites any CtClass stored under the same name.
		HolderRepository.addClass(clazz);
	}
}
