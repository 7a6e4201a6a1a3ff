package com.lanmetro.cerificate;

public class CertificateHelper {
}
