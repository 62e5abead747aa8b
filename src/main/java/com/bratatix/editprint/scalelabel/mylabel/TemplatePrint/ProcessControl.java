package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

/** Lets the Cancel button of a print job (UI thread) stop the job's wait loops (worker thread). */
public class ProcessControl {
    public volatile boolean exitLoop = false;
}
