package cn.lanriza.api.utils;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

/**
 * PKCS7 Signature Verify
 */
public class PKCS7Signature {

    /**
     * One provider instance is shared by every certificate conversion and verifier build.
     */
    static Provider PROVIDER = new BouncyCastleProvider();

    /**
     * Verify PKCS7 Signature
     *
     * @param sign PKCS7 Signature and cert
     * @param data clear data
     * @return verify result
     */
    public static boolean verify(byte[] sign, byte[] data) {
        try {
            // With data, the signature is treated as detached and checked against it. With null,
            // the content must be embedded in sign.
            CMSSignedData signedData = data != null ? new CMSSignedData(new CMSProcessableByteArray(data), sign) : new CMSSignedData(sign);
            Store<X509CertificateHolder> store = signedData.getCertificates();
            SignerInformationStore signers = signedData.getSignerInfos();
            Collection<SignerInformation> signerInfos = signers.getSigners();
            // Every signer must verify, and the first failure returns false; no signer is a failure too.
            for (SignerInformation signer : signerInfos) {
                Collection<X509CertificateHolder> certCollection = store.getMatches(signer.getSID());
                Iterator<X509CertificateHolder> certIt = certCollection.iterator();
                // Only the first certificate matching the signer ID is used. If none matches,
                // next() throws and the error surfaces below.
                X509CertificateHolder certHolder = certIt.next();
                X509Certificate certFromSignedData = new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(certHolder);
                // Certificates reporting this algorithm name go through SM2, using the DER
                // signature and the raw signed content, instead of the JCA verifier, unless the
                // signer signed attributes: the JCA verifier checks those and their message digest.
                if (signer.getSignedAttributes() == null && "1.2.156.10197.1.501".equals(certFromSignedData.getSigAlgName())) {
                    boolean verify = new SM2((BCECPublicKey) certFromSignedData.getPublicKey()).verifyWithDer(signer.getSignature(), (byte[]) signedData.getSignedContent().getContent());
                    if (!verify) return false;
                } else {
                    if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER).build(certFromSignedData))) {
                        return false;
                    }
                }
            }
            return !signerInfos.isEmpty();
        } catch (Exception e) {
            // Parse and lookup errors become IllegalStateException, so false means only that a
            // signature did not verify.
            throw new IllegalStateException("PKCS7 verify failed: " + e.getMessage(), e);
        }
    }
}
