// Stand-in for the umeng update SDK's UpdateResponse: a found update (none is ever found here; no member is used).
package com.umeng.update;

public class UpdateResponse {
}
