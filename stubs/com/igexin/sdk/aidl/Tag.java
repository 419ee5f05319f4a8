// Stand-in for the Getui push SDK's Tag: a push tag of this device (no member is used).
package com.igexin.sdk.aidl;

public class Tag {
}
