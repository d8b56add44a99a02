package pt.bratevex.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;
import javassist.bytecode.FieldInfo;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.BooleanMemberValue;
import javassist.bytecode.annotation.ByteMemberValue;
import javassist.bytecode.annotation.CharMemberValue;
import javassist.bytecode.annotation.ClassMemberValue;
import javassist.bytecode.annotation.DoubleMemberValue;
import javassist.bytecode.annotation.EnumMemberValue;
import javassist.bytecode.annotation.FloatMemberValue;
import javassist.bytecode.annotation.IntegerMemberValue;
import javassist.bytecode.annotation.LongMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.ShortMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import pt.bratevex.utils.bytecode.ByteCodeStartupConfiguration;
import pt.bratevex.utils.bytecode.exceptions.CodeGenerationException;
import pt.bratevex.utils.bytecode.holders.AnnotationHolder;
import pt.bratevex.utils.bytecode.holders.AnnotationMemberValueHolder;
import pt.bratevex.utils.bytecode.holders.AttributeHolder;
import pt.bratevex.utils.bytecode.holders.ClassHolder;
import pt.bratevex.utils.bytecode.holders.MethodHolder;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Static helpers over Javassist's default ClassPool. Every lookup and creation here goes through
 * that one shared pool, so edits made by one helper are visible to all the others.
 */
public class CodeGenUtil4Javassist
{

	/**
	 * Adds the source code for the body of a certain method at the end of the method's current body.
	 * 
	 * @param methodSource
	 * @param method
	 * @throws CodeGenerationException
	 */
	public static CtMethod addCodeAfterMethodBody(String methodSource, CtMethod method) throws CodeGenerationException
	{

		long initTime = System.currentTimeMillis();
		if (ByteCodeStartupConfiguration.isShowSource())
		{
			// Each source line is printed behind a "| " gutter so that multi-line sources stay
			// readable in the output.
			System.out.println("Compiling source for method \"" + method.getName() + "\": \n     | " + methodSource.replace("\n", "\n    | "));
		}
		try
		{
			// Code added by insertAfter runs before each normal return and can read the return
			// value as $_. It does not run when the method throws. The declaring class is not
			// defrosted here, so it must already be modifiable.
			method.insertAfter(methodSource);
		}
		catch (CannotCompileException cannotCompileException)
		{
			throw new CodeGenerationException("Could not compile source code for method " + method.getName() + " ( Cause: " + cannotCompileException.getReason() + " Source code: "
			    + methodSource + ")", cannotCompileException);
		}
		if (ByteCodeStartupConfiguration.isTrackTimes())
		{
			// Elapsed wall-clock time. For example, a start at 1000 ms and an end at 1012 ms
			// prints "(12ms)".
			System.out.println(method.getDeclaringClass().getSimpleName() + " - Added after Method: " + method.getName() + " (" + (System.currentTimeMillis() - initTime) + "ms)");
		}

		return method;
	}

	/**
	 * Adds the source code for the body of a certain method at the beginning of the method's current body.
	 * 
	 * @param methodSource
	 * @param method
	 * @throws CodeGenerationException
	 */
	public static CtMethod addCodeBeforeMethodBody(String methodSource, CtMethod method) throws CodeGenerationException
	{

		long initTime = System.currentTimeMillis();
		if (ByteCodeStartupConfiguration.isShowSource())
		{
			System.out.println("Compiling source for method \"" + method.getName() + "\": \n     | " + methodSource.replace("\n", "\n    | "));
		}
		try
		{
			// Inserted code runs before the existing body, so it cannot see that body's local
			// variables. The declaring class is not defrosted here, so it must already be
			// modifiable.
			method.insertBefore(methodSource);
		}
		catch (CannotCompileException cannotCompileException)
		{
			throw new CodeGenerationException("Could not compile source code for method " + method.getName() + " ( Cause: " + cannotCompileException.getReason() + " Source code: "
			    + methodSource + ")", cannotCompileException);
		}
		if (ByteCodeStartupConfiguration.isTrackTimes())
		{
			System.out.println(method.getDeclaringClass().getSimpleName() + " - Added before Method: " + method.getName() + " (" + (System.currentTimeMillis() - initTime) + "ms)");
		}

		return method;
	}

	/**
	 * Adds an interface to the given destinationClass
	 * 
	 * @param interfaceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass addInterface(CtClass interfaceClass, CtClass destinationClass)
	{

		// A frozen class rejects modification, so it is defrosted before the interface is added.
		if (destinationClass.isFrozen())
		{
			destinationClass.defrost();
		}
		destinationClass.addInterface(interfaceClass);
		return destinationClass;
	}

	/**
	 * Adds the given method source to the provided class.
	 * 
	 * @param methodSource
	 * @param clazz
	 * @return CtClass
	 * @throws CodeGenerationException
	 */
	public static CtClass addMethodSourceToClass(String methodSource, CtClass clazz) throws CodeGenerationException
	{

		return addMethodSourceToClass(methodSource, clazz, false);
	}

	/**
	 * Adds the given method source to the provided class.
	 * 
	 * @param methodSource
	 * @param clazz
	 * @return CtClass
	 * @throws CodeGenerationException
	 */
	public static CtClass addMethodSourceToClass(String methodSource, CtClass clazz, boolean overrideExisting) throws CodeGenerationException
	{

		long initTime = System.currentTimeMillis();
		// Defrosted for the same reason, before the method is compiled and added.
		if (clazz.isFrozen())
		{
			clazz.defrost();
		}
		CtMethod method = null;

		if (ByteCodeStartupConfiguration.isShowSource())
		{
			System.out.println("Compiling new Method: \n     | " + methodSource.replace("\n", "\n    | "));
		}
		try
		{
			// The source is compiled against clazz, so it may reference that class's fields and
			// methods. It must be compiled before the existence check because the method name
			// comes from the source itself.
			method = CtNewMethod.make(methodSource, clazz);
			// The check matches declared methods by name only. Without overrideExisting, a new
			// overload of an existing name is dropped and clazz is returned unchanged. With
			// overrideExisting the check is skipped, but addMethod still rejects a method with the
			// same name and descriptor, reported as CodeGenerationException.
			if (overrideExisting || !methodExists(method.getName(), clazz))
			{
				clazz.addMethod(method);
			}
		}
		catch (CannotCompileException cannotCompileException)
		{
			throw new CodeGenerationException("Could not compile source code for initialization method on class " + clazz.getName() + " (Source err?) [source = " + methodSource + "]",
			    cannotCompileException);
		}
		if (ByteCodeStartupConfiguration.isTrackTimes())
		{
			// Math.min guards short sources. For example, a 30-character source prints whole,
			// while a 200-character one prints only its first 50 characters.
			System.out.println(clazz.getSimpleName() + " - Added Method: " + methodSource.substring(0, Math.min(50, methodSource.length())) + " ("
			    + (System.currentTimeMillis() - initTime) + "ms)");
		}

		return clazz;
	}

	/**
	 * Checks if an attribute already exists on the given class
	 * 
	 * @param attributeName
	 * @param clazz
	 * @return boolean
	 */
	public static boolean attributeExists(String attributeName, CtClass clazz)
	{

		boolean result = false;
		// Declared fields only. An inherited field of the same name does not count.
		CtField[] attributes = clazz.getDeclaredFields();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getName().equals(attributeName))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public static AnnotationMemberValue[] convertMemberValueToAnnotationArray(ArrayMemberValue arrayMemberValue)
	{

		// The parsed array is a MemberValue[], so its elements are copied rather than the array cast.
		return Arrays.copyOf(arrayMemberValue.getValue(), arrayMemberValue.getValue().length, AnnotationMemberValue[].class);
	}

	public static Boolean convertMemberValueToBoolean(MemberValue memberValue)
	{

		// Throws ClassCastException if the member holds a different kind of value.
		return ((BooleanMemberValue) memberValue).getValue();
	}

	public static String convertMemberValueToString(MemberValue memberValue)
	{

		return ((StringMemberValue) memberValue).getValue();
	}

	public static String[] convertMemberValueToStringArray(ArrayMemberValue arrayMemberValue)
	{

		MemberValue[] values = arrayMemberValue.getValue();
		String[] entries = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			entries[i] = ((StringMemberValue) values[i]).getValue();
		}
		return entries;
	}

	private static MemberValue convertToMemberValue(Object originalValue)
	{

		// The other branches compare exact classes, which works because the wrapper classes and
		// String are final. A value of any type not listed here, an array for instance, yields
		// null.
		Class<?> originalValueType = originalValue.getClass();

		if (originalValueType == Annotation.class)
		{
			// Each converted value gets its own fresh ConstPool, so the result is not bound to any
			// class file.
			AnnotationMemberValue convertedValue = new AnnotationMemberValue(new ConstPool("javassist.bytecode.AnnotationMemberValue"));

			convertedValue.setValue((Annotation) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Boolean.class)
		{
			BooleanMemberValue convertedValue = new BooleanMemberValue(new ConstPool("javassist.bytecode.BooleanMemberValue"));

			convertedValue.setValue((Boolean) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Byte.class)
		{
			ByteMemberValue convertedValue = new ByteMemberValue(new ConstPool("javassist.bytecode.ByteMemberValue"));

			convertedValue.setValue((Byte) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Character.class)
		{
			CharMemberValue convertedValue = new CharMemberValue(new ConstPool("javassist.bytecode.CharMemberValue"));

			convertedValue.setValue((Character) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Class.class)
		{
			ClassMemberValue convertedValue = new ClassMemberValue(new ConstPool("javassist.bytecode.ClassMemberValue"));

			// Stored under the type name, so a nested class is written as Outer$Inner and an array
			// as Outer$Inner[].
			convertedValue.setValue(((Class<?>) originalValue).getTypeName());
			return convertedValue;
		}
		else if (originalValueType == Double.class)
		{
			DoubleMemberValue convertedValue = new DoubleMemberValue(new ConstPool("javassist.bytecode.DoubleMemberValue"));

			convertedValue.setValue((Double) originalValue);
			return convertedValue;
		}
		else if (originalValue instanceof Enum)
		{
			EnumMemberValue convertedValue = new EnumMemberValue(new ConstPool("javassist.bytecode.EnumMemberValue"));

			convertedValue.setType(((Enum<?>) originalValue).getDeclaringClass().getName());
			convertedValue.setValue(((Enum<?>) originalValue).name());
			return convertedValue;
		}
		else if (originalValueType == Float.class)
		{
			FloatMemberValue convertedValue = new FloatMemberValue(new ConstPool("javassist.bytecode.FloatMemberValue"));

			convertedValue.setValue((Float) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Integer.class)
		{
			IntegerMemberValue convertedValue = new IntegerMemberValue(new ConstPool("javassist.bytecode.IntegerMemberValue"));

			convertedValue.setValue((Integer) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Long.class)
		{
			LongMemberValue convertedValue = new LongMemberValue(new ConstPool("javassist.bytecode.LongMemberValue"));

			convertedValue.setValue((Long) originalValue);
			return convertedValue;
		}
		else if (originalValueType == Short.class)
		{
			ShortMemberValue convertedValue = new ShortMemberValue(new ConstPool("javassist.bytecode.ShortMemberValue"));

			convertedValue.setValue((Short) originalValue);
			return convertedValue;
		}
		else if (originalValueType == String.class)
		{
			StringMemberValue convertedValue = new StringMemberValue(new ConstPool("javassist.bytecode.StringMemberValue"));

			convertedValue.setValue((String) originalValue);
			return convertedValue;
		}

		return null;
	}

	/**
	 * Copies all attributes from a template class to a target class, if the target class doesn't already have attributes with the
	 * same name.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass copyClassAttributes(CtClass sourceClass, CtClass destinationClass) throws CodeGenerationException
	{

		// Declared fields only, whatever their visibility. Inherited fields are not copied, and a
		// destination field with the same name is kept whatever its type.
		CtField[] sourceClassAttributes = sourceClass.getDeclaredFields();

		for (int i = 0; i < sourceClassAttributes.length; i++)
		{
			if (!attributeExists(sourceClassAttributes[i].getName(), destinationClass))
			{
				try
				{
					// Only the field declaration is carried over. An initial value assigned in the
					// source class's constructors is not.
					CtField attributeByteCode = new CtField(sourceClassAttributes[i], destinationClass);
					destinationClass.addField(attributeByteCode);
				}
				catch (CannotCompileException cannotCompileException)
				{
					throw new CodeGenerationException("Could not add attribute " + sourceClassAttributes[i].getName() + " to class " + destinationClass.getName() + "("
					    + cannotCompileException.getReason() + ")", cannotCompileException);
				}
			}
		}
		return destinationClass;
	}

	/**
	 * Copies all interfaces from a template class to a target class.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass copyClassInterfaces(CtClass sourceClass, CtClass destinationClass) throws CodeGenerationException, ResourceNotFoundException
	{

		CtClass[] interfaces = null;
		try
		{
			// Only interfaces the source declares directly. Those reached through its superclass
			// or superinterfaces are not copied.
			interfaces = sourceClass.getInterfaces();
		}
		catch (NotFoundException notFoundException)
		{
			throw new ResourceNotFoundException("Could not get interfaces from template class " + sourceClass.getName() + " to copy!", notFoundException);
		}

		for (int i = 0; i < interfaces.length; i++)
		{
			addInterface(interfaces[i], destinationClass);
		}

		return destinationClass;
	}

	/**
	 * Copies a method from a template class to a target class, if the target class doesn't already have a method with the same
	 * name.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass copyClassMethod(CtClass sourceClass, CtClass destinationClass, String methodName) throws CodeGenerationException
	{

		if (!methodExists(methodName, destinationClass))
		{
			try
			{
				CtMethod methodToCopy = null;
				// getMethods includes public inherited methods. There is no break, so for an
				// overloaded name the last match getMethods returns is the one copied.
				for (CtMethod ctMethod : sourceClass.getMethods())
				{
					if (ctMethod.getName().equals(methodName))
					{
						methodToCopy = ctMethod;
					}
				}
				// No public method of that name exists, and the exception carries no cause.
				if (methodToCopy == null)
				{
					throw new CodeGenerationException("Could not add method " + methodName + " to class " + destinationClass.getName() + "()", null);
				}
				CtMethod methodByteCode = new CtMethod(methodToCopy, destinationClass, null);
				destinationClass.addMethod(methodByteCode);
			}
			catch (CannotCompileException cannotCompileException)
			{
				throw new CodeGenerationException("Could not add method " + methodName + " to class " + destinationClass.getName() + "(" + cannotCompileException.getReason() + ")",
				    cannotCompileException);
			}
		}
		return destinationClass;
	}

	/**
	 * Copies a method from a template class to a target class, if the target class doesn't already have a method with the same
	 * name.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass copyClassMethod(CtClass sourceClass, CtClass destinationClass, String methodName, String methodSignature) throws CodeGenerationException
	{

		if (!methodExists(methodName, destinationClass))
		{
			try
			{
				// Resolved by name and descriptor, so one specific overload is copied. A missing
				// method is reported as CodeGenerationException wrapping the NotFoundException.
				CtMethod sourceMethod = sourceClass.getMethod(methodName, methodSignature);
				CtMethod methodByteCode = new CtMethod(sourceMethod, destinationClass, null);
				AnnotationsAttribute sourceAnnotations = (AnnotationsAttribute) sourceMethod.getMethodInfo().getAttribute(AnnotationsAttribute.visibleTag);

				// Null when the source method has no runtime-visible annotations.
				if (sourceAnnotations != null)
				{
					// Copied into the destination's constant pool, which the class file indexes.
					methodByteCode.getMethodInfo().addAttribute(sourceAnnotations.copy(methodByteCode.getMethodInfo().getConstPool(), null));
				}
				destinationClass.addMethod(methodByteCode);
			}
			catch (CannotCompileException cannotCompileException)
			{
				throw new CodeGenerationException("Could not add method " + methodName + " to class " + destinationClass.getName() + "(" + cannotCompileException.getReason() + ")",
				    cannotCompileException);
			}
			catch (NotFoundException notFoundException)
			{
				throw new CodeGenerationException("Could not add method " + methodName + " to class " + destinationClass.getName() + "(" + notFoundException.getMessage() + ")",
				    notFoundException);
			}
		}
		return destinationClass;
	}

	/**
	 * Copies all methods from a template class to a target class, if the target class doesn't already have methods with the same
	 * names.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 * @return CtClass representing the copied class.
	 */
	public static CtClass copyClassMethods(CtClass sourceClass, CtClass destinationClass) throws CodeGenerationException
	{

		CtMethod[] sourceClassMethods = sourceClass.getDeclaredMethods();

		for (int i = 0; i < sourceClassMethods.length; i++)
		{
			// copyClassMethod checks names only. Once the first overload of a name is copied, the
			// remaining overloads of that name are skipped. A method whose name already exists in
			// the destination is never replaced.
			copyClassMethod(sourceClass, destinationClass, sourceClassMethods[i].getName(), sourceClassMethods[i].getSignature());
		}
		return destinationClass;
	}

	/**
	 * Copies everything from a template class to a destination class.
	 * 
	 * @param sourceClass
	 * @param destinationClass
	 */
	public static CtClass copyClassToClass(CtClass sourceClass, CtClass destinationClass) throws CodeGenerationException, ResourceNotFoundException
	{

		long initTime = System.currentTimeMillis();
		destinationClass = copyClassInterfaces(sourceClass, destinationClass);
		destinationClass = copyClassAttributes(sourceClass, destinationClass);
		destinationClass = copyClassMethods(sourceClass, destinationClass);
		if (ByteCodeStartupConfiguration.isTrackTimes())
		{
			System.out.println(destinationClass.getSimpleName() + " - Copied all from class: " + sourceClass.getSimpleName() + " (" + (System.currentTimeMillis() - initTime) + "ms)");
		}
		return destinationClass;
	}

	/**
	 * Creates a new class with the given name.
	 * 
	 * @param className
	 * @return CtClass representing the newly-created class.
	 */
	public static CtClass createNewClass(String className)
	{

		loadCurrentThreadClassPathContext();
		// makeClass creates an empty class in the default pool. An existing pooled class with the
		// same name is replaced by the new one.
		return ClassPool.getDefault().makeClass(className);
	}

	/**
	 * Creates a new class with the given name and returns a new instance of
	 * the ClassHolder class, containing information about the created class.
	 * 
	 * @param className
	 * @return ClassHolder instance.
	 */
	public static ClassHolder createNewClassHolder(String className)
	{

		loadCurrentThreadClassPathContext();
		return new ClassHolder(createNewClass(className));
	}

	/**
	 * @param annotation
	 * @param memberName
	 * @return
	 */
	public static AnnotationMemberValueHolder getAnnotationMemberValue(Annotation annotation, String memberName) throws ResourceNotFoundException
	{

		// Returns null when the member is neither set explicitly nor given a default.
		return getAnnotationMemberValues(annotation).get(memberName);
	}

	/**
	 * @param annotation
	 * @return
	 */
	public static Map<String, AnnotationMemberValueHolder> getAnnotationMemberValues(Annotation annotation) throws ResourceNotFoundException
	{

		Map<String, AnnotationMemberValueHolder> result = new HashMap<String, AnnotationMemberValueHolder>();

		// Members set explicitly in the bytecode are collected first. The reflective defaults
		// below only fill in members that are absent, so an explicit value always wins over a
		// default.
		Set<String> memberNames = annotation.getMemberNames();
		if (memberNames != null)
		{
			for (String memberName : memberNames)
			{
				MemberValue memberValue = annotation.getMemberValue(memberName);
				result.put(memberName, new AnnotationMemberValueHolder(memberValue));
			}
		}

		Class<?> annotationClass = null;
		try
		{
			// The annotation type must be loadable through Class.forName from this utility's
			// loader. Otherwise ResourceNotFoundException is thrown, even though the explicit
			// members were already read.
			annotationClass = Class.forName(annotation.getTypeName());
		}
		catch (ClassNotFoundException classNotFoundException)
		{
			throw new ResourceNotFoundException("Could not load class file for annotation: " + annotation.getTypeName(), classNotFoundException);
		}
		Method[] methods = annotationClass.getMethods();
		Map<String, Object> defaultMemberValues = new HashMap<String, Object>();

		for (Method method : methods)
		{
			// getMethods on an annotation type also returns methods such as toString and
			// annotationType. Their default value is null, so only members that declare a default
			// are collected.
			Object defaultValue = method.getDefaultValue();
			if (defaultValue != null)
			{
				defaultMemberValues.put(method.getName(), defaultValue);
			}
		}
		for (String defaultMethod : defaultMemberValues.keySet())
		{
			if (!result.containsKey(defaultMethod))
			{
				result.put(defaultMethod, new AnnotationMemberValueHolder(convertToMemberValue(defaultMemberValues.get(defaultMethod))));
			}
		}

		return result;

	}

	/**
	 * Returns a reference to a CtClass representing the class with the given name.
	 * 
	 * @param className
	 * @return CtClass
	 */
	public static CtClass getClass(String className) throws ResourceNotFoundException
	{

		// Pruning is switched off for the whole default pool, not just this class. A pruned class
		// drops attribute data once frozen and can no longer be defrosted and edited, and every
		// later step here depends on editing.
		if (ClassPool.doPruning)
		{
			ClassPool.doPruning = false;
		}
		CtClass clazz = null;
		try
		{
			loadCurrentThreadClassPathContext();
			// The default pool caches classes. Repeated calls for the same name return the same
			// CtClass, so an edit made through one reference is seen through all others.
			clazz = ClassPool.getDefault().get(className);
			// Keeps this class unpruned even if pruning is switched back on elsewhere, so it stays
			// editable after toClass or writeFile.
			clazz.stopPruning(true);
		}
		catch (NotFoundException notFoundException)
		{
			throw new ResourceNotFoundException("Could not load class " + className + "!", notFoundException);
		}
		/* Defrost the class so that it can be modified */
		if (clazz.isFrozen())
		{
			clazz.defrost();
		}
		return clazz;
	}

	/**
	 * @param memberValue
	 * @return
	 */
	public static String getEnumValue(MemberValue memberValue)
	{

		// Returns the constant's name, not an enum value. The enum type is available from
		// EnumMemberValue.getType.
		return ((EnumMemberValue) memberValue).getValue();
	}

	/**
	 * Returns a set of all annotations of the inspected field.
	 * 
	 * @param attribute
	 * @return
	 */
	public static Map<String, AnnotationHolder> getFieldAnnotations(AttributeHolder attribute)
	{

		Map<String, AnnotationHolder> annotations = new HashMap<String, AnnotationHolder>();
		Annotation[] annotationsArray = getFieldAnnotationsAsArray(attribute.getManagedAttribute());

		if (annotationsArray != null)
		{
			for (Annotation annotation : annotationsArray)
			{
				// Keyed by the fully qualified annotation type name.
				annotations.put(annotation.getTypeName(), new AnnotationHolder(attribute, annotation));
			}
		}

		return annotations;
	}

	/**
	 * Retrieves a Java CtField representing a field and analyzes if it has any annotation set.
	 * If so, it returns an array of all the input field's annotations.
	 * 
	 * @param field
	 * @return
	 */
	public static Annotation[] getFieldAnnotationsAsArray(CtField field)
	{

		Annotation[] annotations = null;

		if (isFieldAnnotated(field))
		{
			FieldInfo fieldInfo = field.getFieldInfo();
			// Only runtime-visible annotations are read.
			AnnotationsAttribute annotationsAttribute = (AnnotationsAttribute) fieldInfo.getAttribute(AnnotationsAttribute.visibleTag);
			// Null when the field carries only class-retention annotations.
			if (annotationsAttribute != null)
			{
				annotations = annotationsAttribute.getAnnotations();
			}
		}

		return annotations;
	}

	/**
	 * Returns a set of all annotations of the inspected method.
	 * 
	 * @param method
	 * @return
	 */
	public static Map<String, AnnotationHolder> getMethodAnnotations(MethodHolder method)
	{

		Map<String, AnnotationHolder> annotations = new HashMap<String, AnnotationHolder>();
		Annotation[] annotationsArray = getMethodAnnotationsAsArray(method.getManagedMethod());

		if (annotationsArray != null)
		{
			for (Annotation annotation : annotationsArray)
			{
				annotations.put(annotation.getTypeName(), new AnnotationHolder(method, annotation));
			}
		}

		return annotations;
	}

	/**
	 * Retrieves a Java CtMethod instance representing a method and analyzes if it has any annotation set.
	 * If so, it returns an array of all the input method's annotations.
	 * 
	 * @param method
	 * @return
	 */
	public static Annotation[] getMethodAnnotationsAsArray(CtMethod method)
	{

		Annotation[] annotations = null;

		if (isMethodAnnotated(method))
		{
			MethodInfo methodInfo = method.getMethodInfo();
			AnnotationsAttribute annotationsAttribute = (AnnotationsAttribute) methodInfo.getAttribute(AnnotationsAttribute.visibleTag);
			// Null when the method carries only class-retention annotations.
			if (annotationsAttribute != null)
			{
				annotations = annotationsAttribute.getAnnotations();
			}
		}

		return annotations;
	}

	/**
	 * Loads the class in the pool set for this JVM and requests its parent class name.
	 * 
	 * @param className
	 *            The name of the class to be loaded.
	 * @return The name of the parent class.
	 */
	public static String getSuperClassName(String className)
	{

		loadCurrentThreadClassPathContext();
		try
		{
			// A class or superclass the pool cannot find yields null instead of an exception.
			return ClassPool.getDefault().get(className).getSuperclass().getName();
		}
		catch (NotFoundException notFoundException)
		{
			return null;
		}
	}

	/**
	 * Analyses the annotations set to the class matching the given className and returns the
	 * one that matches the given annotationName parameter.The provided annotationName must match
	 * the FQN of the annotation class.
	 * 
	 * @param annotationName
	 * @param className
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static Annotation getTypeAnnotation(String annotationName, String className) throws ResourceNotFoundException
	{

		Annotation annotation = null;
		Annotation[] annotations = getTypeAnnotationsAsArray(className);

		if (annotations != null)
		{
			for (int i = 0; i < annotations.length; i++)
			{
				if (annotations[i].getTypeName().equals(annotationName))
				{
					annotation = annotations[i];
					break;
				}
			}
		}

		return annotation;
	}

	/**
	 * Returns a set with all annotations set on the provided clazz.
	 * 
	 * @param clazz
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static Map<String, AnnotationHolder> getTypeAnnotations(ClassHolder clazz) throws ResourceNotFoundException
	{

		Map<String, AnnotationHolder> annotations = new HashMap<String, AnnotationHolder>();
		Annotation[] annotationsArray = getTypeAnnotationsAsArray(clazz.getManagedClass());

		if (annotationsArray != null)
		{
			for (Annotation annotation : annotationsArray)
			{
				annotations.put(annotation.getTypeName(), new AnnotationHolder(clazz, annotation));
			}
		}

		return annotations;
	}

	/**
	 * Analyzes the annotations that might be set the class with the given className and generate
	 * a list of the analyzed Java Annotations.
	 * 
	 * @param className
	 * @return
	 */
	public static List<Annotation> getTypeAnnotations(String className) throws ResourceNotFoundException
	{

		// An empty list when the class has no runtime-visible annotations.
		Annotation[] annotations = getTypeAnnotationsAsArray(className);
		return annotations == null ? new ArrayList<Annotation>() : Arrays.asList(annotations);
	}

	/**
	 * @param clazz
	 * @return
	 */
	public static Annotation[] getTypeAnnotationsAsArray(CtClass clazz)
	{

		/* Defrost the class so that it can be modified */
		if (clazz.isFrozen())
		{
			clazz.defrost();
		}
		ClassFile classFile = clazz.getClassFile();

		// Only runtime-visible annotations are read. When the class has none, the result is null,
		// not an empty array, so callers must test for null.
		AnnotationsAttribute annotationsAttribute = (AnnotationsAttribute) classFile.getAttribute(AnnotationsAttribute.visibleTag);
		Annotation[] annotations = null;
		if (annotationsAttribute != null)
		{
			annotations = annotationsAttribute.getAnnotations();
		}
		return annotations;
	}

	/**
	 * Retrieves an array of the annotations set on the provided className.
	 * 
	 * @param className
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static Annotation[] getTypeAnnotationsAsArray(String className) throws ResourceNotFoundException
	{

		return getTypeAnnotationsAsArray(getClass(className));
	}

	/**
	 * Gets the annotations of the class with the given className and returns a list of
	 * the FQN of the provided annotations.
	 * 
	 * @param className
	 * @return
	 */
	public static List<String> getTypeAnnotationsNames(String className) throws ResourceNotFoundException
	{

		Annotation[] annotations = getTypeAnnotationsAsArray(className);
		// Stays null when the class has no visible annotations, which isClassAnnotatedWith tests
		// for before calling contains.
		List<String> annotationsNames = null;

		if (annotations != null)
		{
			annotationsNames = new ArrayList<String>();
			for (int i = 0; i < annotations.length; i++)
			{
				annotationsNames.add(annotations[i].getTypeName());
			}
		}

		return annotationsNames;
	}

	/**
	 * Returns a map with the declared fields and the public inherited fields of the provided clazz.
	 * 
	 * @param clazz
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static Map<String, AttributeHolder> getTypeFields(ClassHolder clazz) throws ResourceNotFoundException
	{

		Map<String, AttributeHolder> attributes = new HashMap<String, AttributeHolder>();

		for (CtField field : getTypeFieldsAsArray(clazz.getManagedClass()))
		{
			attributes.put(field.getName(), new AttributeHolder(clazz, field));
		}

		return attributes;
	}

	/**
	 * @param clazz
	 * @return
	 */
	public static CtField[] getTypeFieldsAsArray(CtClass clazz)
	{

		// Declared fields come first, so on a name clash a declared field wins over a public
		// inherited one. Non-public inherited fields are left out because getFields returns only
		// public ones.
		List<CtField> list = new ArrayList<CtField>();

		list.addAll(Arrays.asList(clazz.getDeclaredFields()));

		for (CtField field : clazz.getFields())
		{

			boolean exists = false;
			for (CtField current : list)
			{
				if (current.getName().equals(field.getName()))
				{
					exists = true;
				}
			}

			if (!exists)
			{
				list.add(field);
			}
		}

		return list.toArray(new CtField[list.size()]);
	}

	/**
	 * Retrieves a map with all the methods set on the provided clazz.
	 * 
	 * @param clazz
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static Map<String, MethodHolder> getTypeMethods(ClassHolder clazz, boolean inherited) throws ResourceNotFoundException
	{

		Map<String, MethodHolder> methods = new HashMap<String, MethodHolder>();

		for (CtMethod method : getTypeMethodsAsArray(clazz.getManagedClass(), inherited))
		{
			// Keyed by name, so overloads collapse to one entry: the one that comes latest in the
			// array.
			methods.put(method.getName(), new MethodHolder(clazz, method));
		}

		return methods;
	}

	/**
	 * Gets a list with all the methods set on the provided clazz.
	 * 
	 * @param clazz
	 * @param inherited
	 * @return
	 */
	public static CtMethod[] getTypeMethodsAsArray(CtClass clazz, boolean inherited)
	{

		List<CtMethod> list = new ArrayList<CtMethod>();

		// Inherited methods are added only when requested. They are deduplicated by CtMethod
		// equality rather than by name, so inherited overloads of a declared name are kept.
		list.addAll(Arrays.asList(clazz.getDeclaredMethods()));

		if (inherited)
		{
			for (CtMethod method : clazz.getMethods())
			{
				boolean exists = false;
				for (CtMethod current : list)
				{
					if (current.equals(method))
					{
						exists = true;
						break;
					}
				}
				if (!exists)
				{
					list.add(method);
				}
			}
		}

		return list.toArray(new CtMethod[list.size()]);
	}

	/**
	 * Returns
	 * <code>true</code> if the supplied class implements the given interface.
	 * 
	 * @param clazz
	 * @param interfaceClassName
	 * @return
	 */
	public static boolean hasInterface(ClassHolder clazz, String interfaceClassName) throws ResourceNotFoundException
	{

		loadCurrentThreadClassPathContext();
		return clazz.hasInterface(interfaceClassName);
	}

	/**
	 * Returns <code>true</code> if the supplied class implements the given interface.
	 * 
	 * @param className
	 * @param interfaceClassName
	 * @return
	 */
	public static boolean hasInterface(String className, String interfaceClassName) throws NotFoundException
	{

		loadCurrentThreadClassPathContext();
		// Reads the class file without defrosting and compares the fully qualified names of
		// directly declared interfaces. An interface inherited from a superclass gives false.
		return Arrays.asList(ClassPool.getDefault().get(className).getClassFile2().getInterfaces()).contains(interfaceClassName);
	}

	/**
	 * Makes the given class implement the interface defined by the given interfaceClassName
	 * 
	 * @param clazz
	 * @param interfaceClassName
	 */
	public static void implementInterface(ClassHolder clazz, String interfaceClassName) throws ResourceNotFoundException
	{

		loadCurrentThreadClassPathContext();
		try
		{
			clazz.getManagedClass().addInterface(ClassPool.getDefault().get(interfaceClassName));
		}
		catch (NotFoundException notFoundException)
		{
			throw new ResourceNotFoundException("Could not find interface " + interfaceClassName + "!", notFoundException);
		}
	}

	/**
	 * Makes the given class implement the interface defined by the given interfaceClassName
	 * 
	 * @param className
	 * @param interfaceClassName
	 */
	public static void implementInterface(String className, String interfaceClassName) throws NotFoundException
	{

		loadCurrentThreadClassPathContext();
		// Changes only the pooled CtClass. The interface takes effect when that class is later
		// written, for example through writeClass.
		ClassPool.getDefault().get(className).addInterface(ClassPool.getDefault().get(interfaceClassName));
	}

	/**
	 * Determines if the given class has any annotations set.
	 * 
	 * @param clazz
	 */
	public static boolean isClassAnnotated(CtClass clazz)
	{

		// getAvailableAnnotations leaves out annotations whose classes cannot be found, so such a
		// class counts as not annotated.
		return clazz.getAvailableAnnotations().length > 0;
	}

	/**
	 * Determines if the class with the given name is annotated with the Java annotation with
	 * the given annotationName.
	 * 
	 * @param className
	 * @param annotationName
	 * @return
	 * @throws ResourceNotFoundException
	 */
	public static boolean isClassAnnotatedWith(String className, String annotationName) throws ResourceNotFoundException
	{

		boolean result = false;
		List<String> annotationsNames = getTypeAnnotationsNames(className);

		if (annotationsNames != null && annotationsNames.contains(annotationName))
		{
			result = true;
		}

		return result;
	}

	/**
	 * Analyzes if the supplied field is annotated.
	 * 
	 * @param field
	 */
	public static boolean isFieldAnnotated(CtField field)
	{

		return field.getAvailableAnnotations().length > 0;
	}

	/**
	 * Checks if the supplied method is annotated with any Java annotation.
	 * 
	 * @param method
	 */
	public static boolean isMethodAnnotated(CtMethod method)
	{

		return method.getAvailableAnnotations().length > 0;
	}

	/**
	 * Adds a class path used to retrieve classes using the current thread's context class loader.
	 */
	public static void loadCurrentThreadClassPathContext()
	{

		// Every call appends another loader entry to the shared default pool. This lets the pool
		// find classes that only the thread's context class loader can see.
		ClassPool.getDefault().appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
	}

	/**
	 * Verifies if a given method (by its name) already exists on the destination class.
	 * 
	 * @param methodName
	 * @param clazz
	 * @return boolean
	 */
	public static boolean methodExists(String methodName, CtClass clazz)
	{

		boolean result = false;
		// Declared methods are matched by name alone, ignoring parameter types. Inherited methods
		// are not considered.
		CtMethod[] methods = clazz.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(methodName))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces the current body of a certain method with the source code provided
	 * 
	 * @param methodSource
	 * @param method
	 * @throws CodeGenerationException
	 */
	public static CtMethod replaceMethodBody(String methodSource, CtMethod method) throws CodeGenerationException
	{

		long initTime = System.currentTimeMillis();
		if (ByteCodeStartupConfiguration.isShowSource())
		{
			System.out.println("Compiling source for method \"" + method.getName() + "\": \n     | " + methodSource.replace("\n", "\n    | "));
		}
		try
		{
			// A class that has been frozen by toClass or writeFile rejects setBody, so the
			// declaring class is defrosted first.
			if (method.getDeclaringClass().isFrozen())
			{
				method.getDeclaringClass().defrost();
			}
			method.setBody(methodSource);
		}
		catch (CannotCompileException cannotCompileException)
		{
			throw new CodeGenerationException("Could not compile source code for method " + method.getName() + " ( Cause: " + cannotCompileException.getReason() + " Source code: "
			    + methodSource + ")", cannotCompileException);
		}
		if (ByteCodeStartupConfiguration.isTrackTimes())
		{
			System.out.println(method.getDeclaringClass().getSimpleName() + " - Updated Method: " + method.getName() + " (" + (System.currentTimeMillis() - initTime) + "ms)");
		}

		return method;
	}

	/**
	 * Sets the
	 * <i>superClassName</i> parameter as the parent class for the clazz parameter.
	 * 
	 * @param clazz
	 * @param superClassName
	 * @throws ResourceNotFoundException
	 */
	public static void setSuperClass(ClassHolder clazz, String superClassName) throws CannotCompileException, ResourceNotFoundException
	{

		loadCurrentThreadClassPathContext();
		try
		{
			clazz.setSuperClass(ClassPool.getDefault().get(superClassName));
		}
		catch (NotFoundException notFoundException)
		{
			throw new ResourceNotFoundException("Could not find " + superClassName, notFoundException);
		}
	}

	/**
	 * Sets the
	 * <i>superClassName</i> parameter as the parent class for the class with the name given as className.
	 * 
	 * @param className
	 * @param superClassName
	 * @throws ResourceNotFoundException
	 */
	public static void setSuperClass(String className, String superClassName) throws CannotCompileException, ResourceNotFoundException
	{

		loadCurrentThreadClassPathContext();
		try
		{
			// Changes only the pooled CtClass. The new superclass takes effect when that class is
			// later written.
			ClassPool.getDefault().get(className).setSuperclass(ClassPool.getDefault().get(superClassName));
		}
		catch (NotFoundException notFoundException)
		{
			throw new ResourceNotFoundException("Could not found class!", notFoundException);
		}
	}

	public static Class<?> writeClass(CtClass clazz) throws CodeGenerationException
	{

		try
		{
			// toClass freezes the class. Defrosting first lets a class that was already written be
			// edited and passed in again.
			if (clazz.isFrozen())
			{
				clazz.defrost();
			}
			// The class is defined in the loader that loaded this utility, so everything the
			// generated class references must be resolvable from that loader. Defining the same
			// class name twice in one loader fails, and that surfaces here as
			// CodeGenerationException.
			return clazz.toClass(CodeGenUtil4Javassist.class.getClassLoader(), CodeGenUtil4Javassist.class.getProtectionDomain());
		}
		catch (CannotCompileException cannotCompileException)
		{
			throw new CodeGenerationException(cannotCompileException);
		}
	}

}
