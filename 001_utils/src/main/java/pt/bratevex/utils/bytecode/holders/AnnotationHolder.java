package pt.bratevex.utils.bytecode.holders;

import java.util.Map;

import javassist.bytecode.annotation.Annotation;

import pt.bratevex.utils.CodeGenUtil4Javassist;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/** 
 * Holds class, method or attribute annotation data.
 */
public class AnnotationHolder {
	
	/**
	 * At most one of the method or attribute parent names is set by the constructors. Neither set
	 * means a class annotation. This choice shapes getUniqueID and so every cache key.
	 */
	private Annotation annotation;
	private String parentClassName;
	private String parentMethodName;
	private String parentMethodID;
	private String parentAttributeName;
	
	/**
	 * Members of the managed {@link Annotation} are not read from the cache.
	 */
	private boolean noCacheMode = false;
		
	/**
	 * parentClassName is the class's unique ID, which is its fully qualified name.
	 */
	public AnnotationHolder(ClassHolder clazz, Annotation annotation, boolean noCacheMode) throws ResourceNotFoundException {
		parentClassName = clazz.getUniqueID();
		this.annotation = annotation;
		this.noCacheMode = noCacheMode;
	}

	public AnnotationHolder(ClassHolder clazz, Annotation annotation) throws ResourceNotFoundException {
		this(clazz, annotation, false);
	}
	
	/**
	 * Method annotations always start with noCacheMode false.
	 */
	public AnnotationHolder(MethodHolder method, Annotation annotation) {		
		this.parentClassName = method.getParentClassName();
		this.parentMethodName = method.getName();
		this.parentMethodID = method.getUniqueID();
		this.annotation = annotation;
	}
	
	public AnnotationHolder(AttributeHolder attribute, Annotation annotation) {
		this(attribute, annotation, false);
	}
	
	public AnnotationHolder(AttributeHolder attribute, Annotation annotation, boolean noCacheMode) {
		this.parentClassName = attribute.getParentClassName();
		this.parentAttributeName = attribute.getName();
		this.annotation = annotation;
		this.noCacheMode = noCacheMode;
	}
	
	public Annotation getManagedAnnotation() {
		return annotation;
	}
	
	/**
	 * Members are cached under getUniqueID(). In no-cache mode the cache is not read, but the
	 * freshly built map is still stored and replaces any cached one.
	 */
	public Map<String, AnnotationMemberValueHolder> getMembers() throws ResourceNotFoundException {
		Map<String, AnnotationMemberValueHolder> annotationMembers = null;
        if (!noCacheMode) {
            annotationMembers = HolderRepository.getAnnotationMembers(getUniqueID());
        }
        if (annotationMembers == null) {
        	annotationMembers = CodeGenUtil4Javassist.getAnnotationMemberValues(annotation);
        	HolderRepository.addAnnotationMembers(getUniqueID(), annotationMembers);
        }
	
        return annotationMembers;
	}
	
	/**
	 * Annotations cannot have annotations applied - this is just a helper method that goes to the
	 * repository to locate the annotation's class.
	 * 
	 * @return A map of the annotations present on an annotation's class
	 * @throws ResourceNotFoundException
	 */
	public Map<String, AnnotationHolder> getMetaAnnotations() throws ResourceNotFoundException {
		// Builds a ClassHolder for the annotation type, which loads and registers that type in the
		// repository. Fails with ResourceNotFoundException when the type cannot be found.
		return new ClassHolder(getName()).getAnnotations();
	}
	
	public String getName() {
		return annotation.getTypeName();
	}
	
	/**
	 * Returns the parent {@link AttributeHolder} of this annotation only if this is an attribute annotation
	 * @return
	 */
	public AttributeHolder getParentAttribute() {
		AttributeHolder parentAttribute = null;
		
		if (parentAttributeName != null) {
			Map<String, AttributeHolder> classAttributes = HolderRepository.getAttributes(parentClassName);
			
			if (classAttributes != null) {
				parentAttribute = classAttributes.get(parentAttributeName);
			}
		}
		
		return parentAttribute;
	}
	
	public ClassHolder getParentClass() throws ResourceNotFoundException {
		return new ClassHolder(parentClassName);
	}
	
	public String getParentClassName() {
		return parentClassName;
	}
	
	/**
	 * Returns the parent {@link MethodHolder} of this annotation only if this is a method annotation
	 * @return
	 * @throws ResourceNotFoundException 
	 */
	public MethodHolder getParentMethod() throws ResourceNotFoundException {
		MethodHolder parentMethod = null;
		
		if (parentMethodName != null) {
			Map<String, MethodHolder> classMethods = HolderRepository.getMethods(parentClassName);
			
			if (classMethods != null) {
				parentMethod = classMethods.get(parentMethodName);
			}
		}
		
		return parentMethod;
	}
	
	/**
	 * Examples: annotation x.Ann on class a.B gives "a.B.x.Ann". On method void run() of a.B it
	 * gives "a.B.run()V.x.Ann", and on field f it gives "a.B.f.x.Ann".
	 */
	public String getUniqueID() {
		String id = null;
		
		if (isClassAnnotation()) {
			id = parentClassName + "." + getName();
		} else if (isMethodAnnotation()) {
			id = parentMethodID + "." + getName();
		} else if (isAttributeAnnotation()) {
			id = parentClassName + "." + parentAttributeName + "." + getName();
		}
		
		return id;
	}
	
	/**
	 * Returns whether this annotation is directly attached to an attribute or not
	 * @return
	 */
	public boolean isAttributeAnnotation() {
		return parentAttributeName != null;
	}
	
	/**
	 * Returns whether this annotation is directly attached to a class or not
	 * @return
	 */
	public boolean isClassAnnotation() {
		return parentAttributeName == null && parentMethodName == null;
	}
	
	/**
	 * Returns whether this annotation is directly attached to a method or not
	 * @return
	 */
	public boolean isMethodAnnotation() {
		return parentMethodName != null;
	}
}
