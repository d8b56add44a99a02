/*
 * A configuration POJO for the TestConfigurations configID. Its sectionID is not fixed by an
 * annotation; the method marked @ConfigSectionIDGetter produces it at runtime. Its getter/setter
 * pairs cover String, int, double, long, boolean, Date and a nested ConfigsMockupPojo, giving
 * property-mapping code a mix of value types. Setting forceFailSectionIDGetter before anything
 * asks this object for its section makes that getter throw, so error paths can be exercised.
 */
package pt.bratevex.utils.config.tests;

import java.util.Date;

import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigSectionIDGetter;
import pt.bratevex.utils.config.annotations.ConfigTestClass;

/**
 * Only the configID is declared on the type; the section half of the configID/sectionID pair comes
 * from sectionID() below.
 */
@ConfigID("TestConfigurations")
@ConfigTestClass
public class ConfigsMockupSemiAnnotatedPojo {

    /* [Test mechanism] This field will be used to force a failure in SectionID getter */
    public     boolean forceFailSectionIDGetter = false;
    private String address;
    private int    age;
    private double ageDouble;
    private long   ageLong;
    private Date   birthDate;
    /**
     * Holds a whole nested configuration object rather than a single value.
     */
    private ConfigsMockupPojo innerPojo;
    private String javaGuru;
    private boolean javaProgrammer;
    private String  name;

    public String getAddress() {

        return address;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public int getAge() {

        return age;
    }

    public void setAge(int age) {

        this.age = age;
    }

    public double getAgeDouble() {

        return ageDouble;
    }

    public void setAgeDouble(double ageDouble) {

        this.ageDouble = ageDouble;
    }

    public long getAgeLong() {

        return ageLong;
    }

    public void setAgeLong(long ageLong) {

        this.ageLong = ageLong;
    }

    public Date getBirthDate() {

        return birthDate;
    }

    public void setBirthDate(Date birthDate) {

        this.birthDate = birthDate;
    }

    public ConfigsMockupPojo getInnerPojo() {

        return innerPojo;
    }

    public void setInnerPojo(ConfigsMockupPojo innerPojo) {

        this.innerPojo = innerPojo;
    }

    public String getJavaGuru() {

        return javaGuru;
    }

    public void setJavaGuru(String javaGuru) {

        this.javaGuru = javaGuru;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public boolean isForceFailSectionIDGetter() {

        return forceFailSectionIDGetter;
    }

    public void setForceFailSectionIDGetter(boolean forceFailSectionIDGetter) {

        this.forceFailSectionIDGetter = forceFailSectionIDGetter;
    }

    /**
     * A second reader of javaGuru beside getJavaGuru, returning the same String under an is-
     * prefix rather than a boolean.
     */
    public String isJavaGuru() {

        return javaGuru;
    }

    public boolean isJavaProgrammer() {

        return javaProgrammer;
    }

    public void setJavaProgrammer(boolean javaProgrammer) {

        this.javaProgrammer = javaProgrammer;
    }

    @ConfigSectionIDGetter
    public String sectionID() throws Exception {

        // The flag is checked on every call, so toggling it takes effect immediately; while it is
        // false the section is always SectionFakeID.
        if (forceFailSectionIDGetter) {
            throw new Exception("Forced exception Just for testing purposes...");
        }
        return "SectionFakeID";
    }

    /* [TEST] Setter overload with an extra parameter, not a standard setter */
    public void setAge(int age, boolean fail) {

        this.age = age;
    }
}
