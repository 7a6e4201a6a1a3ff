package com.lanmetro.debugtools;

public class DebugLog {
}
