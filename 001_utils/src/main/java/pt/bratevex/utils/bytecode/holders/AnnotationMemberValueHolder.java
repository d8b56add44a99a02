package pt.bratevex.utils.bytecode.holders;

import javassist.bytecode.annotation.MemberValue;

/**
 * Holds the value of one annotation member, explicit or default.
 */
public class AnnotationMemberValueHolder {

	private MemberValue memberValue;

	public AnnotationMemberValueHolder(MemberValue memberValue) {
		this.memberValue = memberValue;
	}

	public MemberValue getManagedMemberValue() {
		return memberValue;
	}
}
