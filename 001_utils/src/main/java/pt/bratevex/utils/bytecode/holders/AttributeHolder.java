/*
 * Wraps one Javassist field together with the ID of its declaring class. It builds the field's
 * annotations on first request and caches them in the shared HolderRepository under a key of class
 * name plus field name.
 */
package pt.bratevex.utils.bytecode.holders;

import java.util.Map;

import javassist.CtField;
import javassist.NotFoundException;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Holds class attribute data.
 */
public class AttributeHolder {

	private CtField 	field;
	private String		parentClassName;
	
	public AttributeHolder(ClassHolder clazz, CtField field) throws ResourceNotFoundException {
		parentClassName = clazz.getUniqueID();
		this.field = field;
	}
	
	public boolean containsAnnotation(String annotationName) throws ResourceNotFoundException {
		return getAnnotations().containsKey(annotationName);
	}
	
	public Map<String, AnnotationHolder> getAnnotations() throws ResourceNotFoundException {
		// The key comes from getUniqueID, so field f of a.B is cached under "a.B.f"; a null result
		// means nothing is cached yet.
		Map<String, AnnotationHolder> attributeAnnotations = HolderRepository.getAnnotations(getUniqueID());
		
		if (attributeAnnotations == null) {
			attributeAnnotations = CodeGenUtil4Javassist.getFieldAnnotations(this);
			HolderRepository.addAnnotations(getUniqueID(), attributeAnnotations);
		}
		
		return attributeAnnotations;
	}
	
	public String getAttributeType() {
		try {
			return getManagedAttribute().getType().getName();
		} catch (NotFoundException e) {
			return null;
		}
	}
	
	public CtField getManagedAttribute() {
		return field;
	}
	
	public String getName() {
		return field.getName();
	}
	
	public ClassHolder getParentClass() throws ResourceNotFoundException {
		// The CtClass is resolved through the repository, which loads and stores it on a miss.
		return new ClassHolder(HolderRepository.getClass(parentClassName));
	}
	
	public String getParentClassName() {
		return parentClassName;
	}
	
	public String getSignature() {
		return field.getSignature();
	}
	
	public String getUniqueID() {
		return parentClassName + "." + getName();
	}
}
