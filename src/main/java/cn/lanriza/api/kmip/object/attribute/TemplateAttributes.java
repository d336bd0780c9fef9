/*
 * Builds and reads a KMIP-style structure whose children are Attribute entries. Each entry pairs a
 * name taken from a Tag with a value item that is always tagged Attribute_Value. Callers chain
 * setters: each one wraps its argument in a new Attribute, passes it to the inherited add, and
 * returns the same instance. A received item becomes this type through of, which checks the item
 * and copies its children. getName reads a Name back out of those children, and the as methods
 * narrow an instance to one of three subclasses by its runtime class.
 */
package cn.lanriza.api.kmip.object.attribute;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.CertificateType;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.Enumerations;
import cn.lanriza.api.kmip.enumeration.NameType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.State;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.DateTimeItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.IntervalItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.object.AlternativeName;
import cn.lanriza.api.kmip.object.ApplicationSpecificInformation;
import cn.lanriza.api.kmip.object.CryptographicDomainParameters;
import cn.lanriza.api.kmip.object.CryptographicParameters;
import cn.lanriza.api.kmip.object.Digest;
import cn.lanriza.api.kmip.object.KeyValueLocation;
import cn.lanriza.api.kmip.object.Link;
import cn.lanriza.api.kmip.object.RandomNumberGenerator;
import cn.lanriza.api.kmip.object.RevocationReason;
import cn.lanriza.api.kmip.object.UsageLimit;
import cn.lanriza.api.kmip.object.X509CertificateIdentifier;
import cn.lanriza.api.kmip.object.X509CertificateIssuer;
import cn.lanriza.api.kmip.object.X509CertificateSubject;

import java.time.Instant;
import java.util.Date;

/**
 * All setters share one shape: a name from the matching Tag, and a value item whose Java type
 * (text, enumeration, integer, interval, date-time, boolean or structure) is chosen per attribute.
 * Only that value type differs between them.
 */
public class TemplateAttributes extends StructureItem {
    /**
     * Uses Template_Attribute, the only tag that of accepts.
     */
    public TemplateAttributes() {
        super(Tag.Template_Attribute);
    }

    /**
     * Package-private, so only code in this package can build an instance under a tag other than
     * Template_Attribute.
     */
    TemplateAttributes(Tag t) {
        super(t);
    }

    /**
     * Checks in order that the item is non-null, is a structure and carries exactly the
     * Template_Attribute tag. The message "structure" is what Args.notNull reports on null. The
     * result is a fresh plain TemplateAttributes filled with the source's children through addAll;
     * the cast assumes addAll returns the instance it was called on.
     */
    public static TemplateAttributes of(Item item) {
        Args.notNull(item, "structure");
        Args.check(item.isStructure(), "Expected a structure item");
        StructureItem struct = (StructureItem) item;
        // The tag is compared with ==, so a structure tagged Common_Template_Attribute or another
        // template tag fails here rather than being converted.
        Args.check(struct.getTag() == Tag.Template_Attribute, "Expected tag " + Tag.Template_Attribute
                + ", but tag " + struct.getTag());
        // The instance built here is always exactly TemplateAttributes, never a subclass, so
        // asCommon, asPublicKey and asPrivateKey all throw on a value returned by of.
        return (TemplateAttributes) new TemplateAttributes().addAll(struct.getValue());
    }

    /**
     * Takes an Attribute the caller has built whole, for attributes that have no dedicated setter
     * below.
     */
    public TemplateAttributes set(Attribute attribute) {
        add(attribute);
        return this;
    }

    /**
     * Wraps whatever get returns for the Attribute tag. When several Attribute children exist,
     * which one comes back depends on get.
     */
    public Attribute getAttribute() {
        return Attribute.of(get(Tag.Attribute));
    }

    /**
     * The identifier goes in as a bare text string directly under Attribute_Value, not in a nested
     * structure.
     */
    public TemplateAttributes setUniqueIdentifier(String v) {
        add(new Attribute().setName(Tag.Unique_Identifier.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setName(String v) {
        // Unlike the plain string setters, a Name value is a nested structure of Name_Value and
        // Name_Type. The type is always Uninterpreted_Text_String, whatever the caller passes.
        add(new Attribute().setName(Tag.Name.getName()).setAttributeValue(StructureItem.create(Tag.Attribute_Value)
                .add(TextStringItem.create(Tag.Name_Value, v))
                .add(EnumerationItem.create(Tag.Name_Type, NameType.Uninterpreted_Text_String))));
        return this;
    }

    /**
     * Scans every Attribute child, rebuilding each through Attribute.of and comparing its name
     * with the Name tag's name. The first match wins. If no attribute matches, it falls back to a
     * Name item placed directly in this structure.
     */
    public Name getName() {
        for (Item item : getAll(Tag.Attribute, Item.class)) {
            Attribute attribute = Attribute.of(item);
            if (Tag.Name.getName().equals(attribute.getName())) {
                // The value is cast to StructureItem, so a Name attribute holding a non-structure
                // value throws ClassCastException. Only the children are copied into the new Name,
                // so the Attribute_Value tag is not carried over.
                return (Name) new Name().addAll(((StructureItem) attribute.getAttributeValue()).getValue());
            }
        }
        return Name.of(get(Tag.Name));
    }

    /**
     * Enumeration-valued attributes store the enum through EnumerationItem.create under the shared
     * Attribute_Value tag. The setters for Cryptographic_Algorithm, Certificate_Type,
     * Digital_Signature_Algorithm and State follow the same pattern.
     */
    public TemplateAttributes set(ObjectType v) {
        add(new Attribute().setName(Tag.Object_Type.getName()).setAttributeValue(
                EnumerationItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(CryptographicAlgorithm v) {
        add(new Attribute().setName(Tag.Cryptographic_Algorithm.getName()).setAttributeValue(
                EnumerationItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * The bit length is stored as a plain IntegerItem. No range check is made here, so 0 or a
     * negative value is passed through unchanged.
     */
    public TemplateAttributes setCryptographicLength(int v) {
        add(new Attribute().setName(Tag.Cryptographic_Length.getName()).setAttributeValue(
                IntegerItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Structure-valued setters copy the argument's children into a new Attribute_Value structure.
     * The argument's own tag is dropped, and a null argument fails with NullPointerException at
     * v.getValue(). The other structure-valued setters below do the same.
     */
    public TemplateAttributes set(CryptographicParameters v) {
        add(new Attribute().setName(Tag.Cryptographic_Parameters.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(CryptographicDomainParameters v) {
        add(new Attribute().setName(Tag.Cryptographic_Domain_Parameters.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(CertificateType v) {
        add(new Attribute().setName(Tag.Certificate_Type.getName()).setAttributeValue(
                EnumerationItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Stored as an IntegerItem just like Cryptographic_Length. Only the attribute name differs.
     */
    public TemplateAttributes setCertificateLength(int v) {
        add(new Attribute().setName(Tag.Certificate_Length.getName()).setAttributeValue(
                IntegerItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(X509CertificateIdentifier v) {
        add(new Attribute().setName(Tag.X509_Certificate_Identifier.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(X509CertificateSubject v) {
        add(new Attribute().setName(Tag.X509_Certificate_Subject.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(X509CertificateIssuer v) {
        add(new Attribute().setName(Tag.X509_Certificate_Issuer.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(DigitalSignatureAlgorithm v) {
        add(new Attribute().setName(Tag.Digital_Signature_Algorithm.getName()).setAttributeValue(
                EnumerationItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(Digest v) {
        add(new Attribute().setName(Tag.Digest.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    /**
     * The varargs form lets several usage flags be given in one call. Enumerations.mask folds them
     * into the single integer the attribute holds, so one Cryptographic_Usage_Mask entry carries
     * all the flags passed.
     */
    public TemplateAttributes set(CryptographicUsageMask... v) {
        add(new Attribute().setName(Tag.Cryptographic_Usage_Mask.getName()).setAttributeValue(
                IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(v))));
        return this;
    }

    /**
     * Lease time is stored as an IntervalItem rather than an IntegerItem, though both setters take
     * an int.
     */
    public TemplateAttributes setLeaseTime(int v) {
        add(new Attribute().setName(Tag.Lease_Time.getName()).setAttributeValue(
                IntervalItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(UsageLimit v) {
        add(new Attribute().setName(Tag.Usage_Limits.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(State v) {
        add(new Attribute().setName(Tag.State.getName()).setAttributeValue(
                EnumerationItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Date attributes are stored through DateTimeItem.create. Only Activation_Date and
     * Deactivation_Date also have an Instant overload; the other date attributes accept only
     * java.util.Date.
     */
    public TemplateAttributes setInitialDate(Date v) {
        add(new Attribute().setName(Tag.Initial_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setActivationDate(Date v) {
        add(new Attribute().setName(Tag.Activation_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Same attribute name as the Date overload above. Only the DateTimeItem.create overload that
     * is called differs.
     */
    public TemplateAttributes setActivationDate(Instant v) {
        add(new Attribute().setName(Tag.Activation_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setValidityDate(Date v) {
        add(new Attribute().setName(Tag.Validity_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setDeactivationDate(Date v) {
        add(new Attribute().setName(Tag.Deactivation_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setDeactivationDate(Instant v) {
        add(new Attribute().setName(Tag.Deactivation_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setProtectStopDate(Date v) {
        add(new Attribute().setName(Tag.Protect_Stop_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setDestroyDate(Date v) {
        add(new Attribute().setName(Tag.Destroy_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setCompromiseOccurrenceDate(Date v) {
        add(new Attribute().setName(Tag.Compromise_Occurrence_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setCompromiseDate(Date v) {
        add(new Attribute().setName(Tag.Compromise_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Revocation_Reason is copied into a nested structure, like the other structure-valued
     * setters.
     */
    public TemplateAttributes set(RevocationReason v) {
        add(new Attribute().setName(Tag.Revocation_Reason.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes setArchiveDate(Date v) {
        add(new Attribute().setName(Tag.Archive_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Object_Group, Contact_Information, PKCS12_Friendly_Name, Description and Comment are all
     * bare text strings under Attribute_Value.
     */
    public TemplateAttributes setObjectGroup(String v) {
        add(new Attribute().setName(Tag.Object_Group.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * Boolean flags such as Fresh, Key_Value_Present, Sensitive and Extractable are each stored as
     * a BooleanItem. Their values are not checked against one another.
     */
    public TemplateAttributes setFresh(boolean v) {
        add(new Attribute().setName(Tag.Fresh.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(Link v) {
        add(new Attribute().setName(Tag.Link.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes set(ApplicationSpecificInformation v) {
        add(new Attribute().setName(Tag.Application_Specific_Information.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes setContactInformation(String v) {
        add(new Attribute().setName(Tag.Contact_Information.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setLastChangeDate(Date v) {
        add(new Attribute().setName(Tag.Last_Change_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(AlternativeName v) {
        add(new Attribute().setName(Tag.Alternative_Name.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    /**
     * Key_Value_Present records only the flag. The location itself goes in separately through
     * set(KeyValueLocation).
     */
    public TemplateAttributes setKeyValuePresent(boolean v) {
        add(new Attribute().setName(Tag.Key_Value_Present.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(KeyValueLocation v) {
        add(new Attribute().setName(Tag.Key_Value_Location.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes setOriginalCreationDate(Date v) {
        add(new Attribute().setName(Tag.Original_Creation_Date.getName()).setAttributeValue(
                DateTimeItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes set(RandomNumberGenerator v) {
        add(new Attribute().setName(Tag.Random_Number_Generator.getName()).setAttributeValue(
                StructureItem.create(Tag.Attribute_Value).addAll(v.getValue())));
        return this;
    }

    public TemplateAttributes setPKCS12FriendlyName(String v) {
        add(new Attribute().setName(Tag.PKCS12_Friendly_Name.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setDescription(String v) {
        add(new Attribute().setName(Tag.Description.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setComment(String v) {
        add(new Attribute().setName(Tag.Comment.getName()).setAttributeValue(
                TextStringItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setSensitive(boolean v) {
        add(new Attribute().setName(Tag.Sensitive.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setAlwaysSensitive(boolean v) {
        add(new Attribute().setName(Tag.Always_Sensitive.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setExtractable(boolean v) {
        add(new Attribute().setName(Tag.Extractable.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    public TemplateAttributes setNeverExtractable(boolean v) {
        add(new Attribute().setName(Tag.Never_Extractable.getName()).setAttributeValue(
                BooleanItem.create(Tag.Attribute_Value, v)));
        return this;
    }

    /**
     * The check uses the runtime class, not the tag. An instance built with the package-private
     * constructor under Common_Template_Attribute but as plain TemplateAttributes still fails. The
     * error message reports the current tag.
     */
    public CommonTemplateAttributes asCommon() {
        if (this instanceof CommonTemplateAttributes) {
            return (CommonTemplateAttributes) this;
        } else {
            throw new RuntimeException("Can not convert " + tag + " to " + Tag.Common_Template_Attribute);
        }
    }

    /**
     * Same runtime-class check as asCommon, for PublicKeyTemplateAttributes.
     */
    public PublicKeyTemplateAttributes asPublicKey() {
        if (this instanceof PublicKeyTemplateAttributes) {
            return (PublicKeyTemplateAttributes) this;
        } else {
            throw new RuntimeException("Can not convert " + tag + " to " + Tag.Public_Key_Template_Attribute);
        }
    }

    /**
     * Same runtime-class check as asCommon, for PrivateKeyTemplateAttributes.
     */
    public PrivateKeyTemplateAttributes asPrivateKey() {
        if (this instanceof PrivateKeyTemplateAttributes) {
            return (PrivateKeyTemplateAttributes) this;
        } else {
            throw new RuntimeException("Can not convert " + tag + " to " + Tag.Private_Key_Template_Attribute);
        }
    }
}
