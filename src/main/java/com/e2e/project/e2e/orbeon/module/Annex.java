/*
 * Attachment record: a path plus audio and file flags, serialized to JSON by JobFormField.
 */
package com.e2e.project.e2e.orbeon.module;

public class Annex
{
    public String path = "";
    public boolean isAudio = false;
    public boolean isFile = false;
}
