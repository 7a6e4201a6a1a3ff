package com.lanmetro.debugtools;

public class DebugToast {
}
