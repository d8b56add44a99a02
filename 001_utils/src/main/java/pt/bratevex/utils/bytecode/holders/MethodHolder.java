/*
 * Wraps one Javassist method together with its declaring class's ID and caches the method's
 * annotations in HolderRepository under a signature-qualified key. It also edits the bytecode by
 * inserting code before or after the body, or by replacing the body. Each edit keeps the CtMethod
 * the helper returns, so later calls on this holder act on that result.
 */
package pt.bratevex.utils.bytecode.holders;

import java.util.Map;

import javassist.CtMethod;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.bytecode.exceptions.CodeGenerationException;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Holds class method data
 */
public class MethodHolder {

	/**
	 * Reassigned by each edit method; getName and getSignature, and so the unique ID, are read
	 * from it.
	 */
	private CtMethod method;
	private String parentClassName;

	public MethodHolder(ClassHolder clazz, CtMethod method) throws ResourceNotFoundException {
		this.parentClassName = clazz.getUniqueID();
		this.method = method;
	}

	public void addAfterSource(String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		method = CodeGenUtil4Javassist.addCodeAfterMethodBody(sourceCode, getManagedMethod());
	}

	public void addBeforeSource(String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		method = CodeGenUtil4Javassist.addCodeBeforeMethodBody(sourceCode, getManagedMethod());
	}

	public boolean containsAnnotation(String annotationName) throws ResourceNotFoundException {
		return getAnnotations().containsKey(annotationName);
	}

	public int getAccessFlags() {
		// Gives the raw access flag bits from the method's MethodInfo, as stored in the class
		// file.
		return method.getMethodInfo().getAccessFlags();
	}

	public Map<String, AnnotationHolder> getAnnotations() throws ResourceNotFoundException {
		Map<String, AnnotationHolder> methodAnnotations = HolderRepository.getAnnotations(getUniqueID());

		// A null result means nothing is cached yet for this ID, so the annotations are read from
		// the method and stored.
		if (methodAnnotations == null) {
			methodAnnotations = CodeGenUtil4Javassist.getMethodAnnotations(this);
			HolderRepository.addAnnotations(getUniqueID(), methodAnnotations);
		}

		return methodAnnotations;
	}

	public CtMethod getManagedMethod() {
		return method;
	}

	public String getName() {
		return method.getName();
	}

	public ClassHolder getParentClass() throws ResourceNotFoundException {
		// The parent's CtClass is fetched through the repository, which loads and stores it on a
		// miss.
		return new ClassHolder(HolderRepository.getClass(parentClassName));
	}

	public String getParentClassName() {
		return parentClassName;
	}

	public String getSignature() {
		return method.getSignature();
	}

	/**
	 * For example, method void run() of class a.B gives "a.B.run()V", so overloads keep apart.
	 */
	public String getUniqueID() {
		return parentClassName + "." + getName() + getSignature();
	}

	public void updateSource(String sourceCode) throws CodeGenerationException, ResourceNotFoundException {
		// Body edits leave the cached annotations for this ID in place.
		method = CodeGenUtil4Javassist.replaceMethodBody(sourceCode, getManagedMethod());
	}
}
