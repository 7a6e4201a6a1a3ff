package com.lanmetro.common.library.datastruct;

/** An audio file waiting to be added to a play list. */
public class QCL_AudioEntry extends QCL_MediaEntry {
}
