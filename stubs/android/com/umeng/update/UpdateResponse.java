// Stand-in for the Umeng update SDK: the details of a newer version (this stand-in never has one).
package com.umeng.update;

public class UpdateResponse {
}
