package com.lanmetro.debugtools;

public class LogReporter {
}
