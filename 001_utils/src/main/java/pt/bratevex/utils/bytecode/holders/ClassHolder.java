package pt.bratevex.utils.bytecode.holders;

import java.util.Arrays;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.NotFoundException;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.CodeGenUtils;
import pt.bratevex.utils.bytecode.exceptions.CodeGenerationException;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Holds class data like attributes, methods or annotations.
 */
public class ClassHolder {

	/**
	 * Only the FQN is stored. The CtClass lives in HolderRepository, so getters always see the
	 * latest one put there by update(). The field is null after deleteClassFromRepository().
	 */
	private String classFQName;

	/**
	 * Registers the CtClass only when its name is not yet held. An already held CtClass wins over
	 * the one passed in, because getManagedClass reads the repository.
	 */
	public ClassHolder(CtClass clazz) {
		if (!HolderRepository.classExists(clazz.getName())) {
			HolderRepository.addClass(clazz);
		}
		this.classFQName = clazz.getName();
	}

	public ClassHolder(String classFQName) throws ResourceNotFoundException {
		this(CodeGenUtil4Javassist.getClass(classFQName));
	}

	public void addInterface(ClassHolder interfaceClass) throws ResourceNotFoundException {
		// The interface comes first and the target class second. Going through update() drops
		// cached holders that would still show the old class.
		update(CodeGenUtil4Javassist.addInterface(interfaceClass.getManagedClass(), getManagedClass()));
	}

	/**
	 * Adds the provided java method to the {@link CtClass} being managed and then
	 * updates the internal managed class that is held
	 * 
	 * @param sourceCode
	 *            The full method source in java language
	 * @throws CodeGenerationException
	 * @throws ResourceNotFoundException 
	 */
	public void addMethod(String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		// update() drops the cached methods, attributes and annotations, so the new method shows
		// up on the next getMethods().
		update(CodeGenUtil4Javassist.addMethodSourceToClass(sourceCode, getManagedClass()));
	}

	/**
	 * Adds the provided java method to the {@link CtClass} being managed.
	 * 
	 * If the method is already present on this class, it will be replaced with the
	 * new one being added.
	 * 
	 * @param sourceCode
	 *            The full java method source
	 * @throws ResourceNotFoundException 
	 */
	public void addOrReplaceMethod(String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		update(CodeGenUtil4Javassist.addMethodSourceToClass(sourceCode, getManagedClass(), true));
	}
	
	/**
	 * Detaches the managed class from its Javassist class pool.
	 */
	public void cleanUp() {
		// getManagedClass loads the class into the repository if it is absent, and the detached
		// CtClass stays in the repository afterwards.
		try {
			getManagedClass().detach();
		} catch (ResourceNotFoundException e) {
			// ignored
		}
	}

	public boolean containsAnnotation(String annotationName) throws ResourceNotFoundException {
		return getAnnotations().containsKey(annotationName);
	}

	public boolean containsMethod(String methodName) throws ResourceNotFoundException {
		return getMethods().containsKey(methodName);
	}

	public void copyAllFromClass(ClassHolder sourceTemplate) throws CodeGenerationException, ResourceNotFoundException {
		CtClass enhancedClass = CodeGenUtil4Javassist.copyClassToClass(sourceTemplate.getManagedClass(),
				getManagedClass());
		update(enhancedClass);
	}

	/**
	 * Copies the named method from the source template class into this class
	 * 
	 * @param sourceTemplate
	 * @param methodName
	 * @throws CodeGenerationException
	 * @throws ResourceNotFoundException 
	 */
	public void copyMethodFromClass(ClassHolder sourceTemplate, String methodName) throws CodeGenerationException,
			ResourceNotFoundException {

		CtClass enhancedClass = CodeGenUtil4Javassist.copyClassMethod(sourceTemplate.getManagedClass(),
				getManagedClass(), methodName);
		update(enhancedClass);
	}

	/**
	 * This also drops cached methods, attributes and all their annotations. Later calls on this
	 * holder work with a null FQN.
	 */
	public void deleteClassFromRepository() throws ResourceNotFoundException {
		HolderRepository.deleteClassAndReferences(getUniqueID());
		this.classFQName = null;
	}

	public String generateID() throws ResourceNotFoundException {
		// Uses the simple name, so the package is not part of the ID, for example "MyClass" gives
		// "myclass".
		return CodeGenUtils.generateID(getName());
	}

	public Map<String, MethodHolder> getAllMethods() throws ResourceNotFoundException {
		// Built on every call: the cache under the class FQN holds getMethods' declared methods.
		return CodeGenUtil4Javassist.getTypeMethods(this, true);
	}

	public Map<String, AnnotationHolder> getAnnotations() throws ResourceNotFoundException {
		Map<String, AnnotationHolder> classAnnotations = HolderRepository.getAnnotations(getUniqueID());

		if (classAnnotations == null) {
			classAnnotations = CodeGenUtil4Javassist.getTypeAnnotations(this);
			HolderRepository.addAnnotations(getUniqueID(), classAnnotations);
		}

		return classAnnotations;
	}

	public Map<String, AttributeHolder> getAttributes() throws ResourceNotFoundException {
		Map<String, AttributeHolder> classAttributes = HolderRepository.getAttributes(getUniqueID());

		if (classAttributes == null) {
			classAttributes = CodeGenUtil4Javassist.getTypeFields(this);
			HolderRepository.addAttributes(getUniqueID(), classAttributes);
		}

		return classAttributes;
	}

	/**
	 * Creates a new instance of the class being held by this object.
	 * 
	 * @return A new instance of the held class
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ResourceNotFoundException 
	 */
	public Object getClassInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException, ResourceNotFoundException {
		// Loads the class by name through the pool's class loader and calls its no-argument
		// constructor. It throws InstantiationException or IllegalAccessException when no
		// accessible one exists.
		return getManagedClass().getClassPool().getClassLoader().loadClass(classFQName).newInstance();
	}

	public String getFQName() {
		return classFQName;
	}

	public CtClass getManagedClass() throws ResourceNotFoundException {
		return HolderRepository.getClass(classFQName);
	}

	public Map<String, MethodHolder> getMethods() throws ResourceNotFoundException {
		Map<String, MethodHolder> classMethods = HolderRepository.getMethods(getUniqueID());

		if (classMethods == null) {
			classMethods = CodeGenUtil4Javassist.getTypeMethods(this, false);
			HolderRepository.addMethods(getUniqueID(), classMethods);
		}

		return classMethods;
	}

	public String getName() throws ResourceNotFoundException {
		// Simple name, without the package.
		return HolderRepository.getClass(classFQName).getSimpleName();
	}
	
	public String getPackageName() throws ResourceNotFoundException {
		return HolderRepository.getClass(classFQName).getPackageName();
	}
	
	public String getSuperClass() throws ResourceNotFoundException {
		try {
			return getManagedClass().getSuperclass().getName();
		} catch (NotFoundException e) {
			return null;
		}
	}
	
	public void setSuperClass(CtClass superClass) throws CannotCompileException, ResourceNotFoundException {
		// Changes the held CtClass in place without update(), so cached holders are kept.
		getManagedClass().setSuperclass(superClass);
	}
	
	public void setSuperClass(String superClassName) throws CannotCompileException, ResourceNotFoundException {
		CodeGenUtil4Javassist.setSuperClass(getFQName(), superClassName);
	}

	public String getUniqueID() throws ResourceNotFoundException {
		return getFQName();
	}
	
	public boolean hasInterface(String interfaceName) throws ResourceNotFoundException {
		// Compares with the fully qualified names of directly declared interfaces only. Inherited
		// ones are not seen.
		return Arrays.asList(getManagedClass().getClassFile2().getInterfaces()).contains(interfaceName);
	}

	/**
	 * The old ID must be read before classFQName is replaced. Otherwise the caches of the former
	 * class would stay behind under its old name.
	 */
	public void update(CtClass clazz) {
		try {
			/*
			 * Drops the cached holders of the former class so that they are
			 *   rebuilt from the updated class
			 */
			HolderRepository.deleteClassAndReferences(getUniqueID());
		} catch (ResourceNotFoundException e) {}

		this.classFQName = clazz.getName();

		// The new CtClass is stored under its own name, which may differ from the former one.
		HolderRepository.updateClass(clazz);
	}

	/**
	 * Updates an existing method body source code with the new one provided as a parameter
	 * 
	 * @param methodName
	 * @param sourceCode
	 * @throws CodeGenerationException 
	 * @throws ResourceNotFoundException 
	 */
	public void updateMethodSource(String methodName, String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		// When no method has this name, get returns null and the next line throws
		// NullPointerException.
		MethodHolder method = getMethods().get(methodName);

		method.updateSource(sourceCode);
	}

	/**
	 * Calls the underlying {@link CtClass} write method and returns the generated
	 * class as a {@link java.lang.Class} object.
	 * 
	 * @return The generated java class
	 * @throws CodeGenerationException
	 * @throws ResourceNotFoundException 
	 */
	public Class<?> writeClass() throws CodeGenerationException, ResourceNotFoundException {
		return CodeGenUtil4Javassist.writeClass(getManagedClass());
	}
}
