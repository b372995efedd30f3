/*
 * Builds a process-wide set of trust anchors from the certificate files in the system CA
 * directory, using one shared X.509 certificate factory. Callers get the single instance and call
 * loadTrustAnchors, then read the factory and the anchor set through the getters. Before loading,
 * the factory is null and the set is empty.
 */
package org.android.spdy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

class AndroidTrustAnchors {

    /**
     * Set only after the directory scan finishes, so later loadTrustAnchors calls return at once.
     */
    public static volatile boolean init = false;
    private static String cacertsPath = "/system/etc/security/cacerts/";
    private static AndroidTrustAnchors instance = new AndroidTrustAnchors();

    private CertificateFactory certificateFactory = null;
    private Set<TrustAnchor> trustAnchors = null;

    private AndroidTrustAnchors() {
        trustAnchors = new HashSet<TrustAnchor>();
    }

    public static AndroidTrustAnchors getInstance() {
        return instance;
    }

    public void loadTrustAnchors() {
        if (init) {
            return;
        }

        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        File cacertsFileDir = new File(cacertsPath);
        // Each regular file is parsed on its own; a file that fails to open or parse is reported
        // and skipped, and the scan goes on to the next file.
        for (File cacertsFile : cacertsFileDir.listFiles()) {
            if (cacertsFile.isDirectory()) {
                continue;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacertsFile);
                // One file may hold several certificates, and each one becomes an anchor with no
                // name constraints.
                for (Certificate cert : certificateFactory.generateCertificates(fis)) {
                    trustAnchors.add(new TrustAnchor((X509Certificate) cert, null));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        init = true;
    }

    public CertificateFactory getCertificateFactory() {
        return certificateFactory;
    }

    public Set<TrustAnchor> getTrustAnchors() {
        return trustAnchors;
    }
}
