/*
 * A region member: a UUID string and a name, both public and mutable.
 */
package com.mitavex.protectionstones.protection;

public class ProtectionMember {
    public String uuid;
    public String name;
    public ProtectionMember() {}
    public ProtectionMember(String uuid, String name) { this.uuid = uuid; this.name = name; }
}
