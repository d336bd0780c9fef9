/*
 * Runs the plug-in calls in a fixed order: init first, then describeKey, generateDataKey for 32
 * bytes, and decryptDataKey on that data key's ciphertext, so the printed "decrypted" line can be
 * compared with the "data key" line. It needs at least five arguments, or Java throws
 * ArrayIndexOutOfBoundsException.
 */
package com.oceanbase.ocp.kms.host;

import com.oceanbase.ocp.kms.spi.client.KmsSpiClient;
import com.oceanbase.ocp.kms.spi.common.KeyMetaInfo;
import com.oceanbase.ocp.kms.spi.config.ClientConfig;
import com.oceanbase.ocp.kms.spi.config.HttpConfig;
import com.oceanbase.ocp.kms.spi.config.TlsConfig;
import com.oceanbase.ocp.kms.spi.request.DecryptDataKeyRequest;
import com.oceanbase.ocp.kms.spi.request.DescribeKeyRequest;
import com.oceanbase.ocp.kms.spi.request.GenerateDataKeyRequest;
import com.oceanbase.ocp.kms.spi.result.GenerateDataKeyResult;

/**
 * Stands in for the OceanBase OCP host's part with a KMS plug-in: creates the plug-in by class name
 * through {@link KmsSpiClient}, initialises it and asks for one key's description and one data key.
 * <p>
 * {@code KmsHost endpoint accessKeyId accessKeySecret caFile keyId [plugInClass]}
 */
public class KmsHost {
    public static void main(String[] args) throws Exception {
        String name = args.length > 5 ? args[5] : "cn.lanriza.api.oceanbase.CompKmsSpiClient";
        KmsSpiClient client = Class.forName(name).asSubclass(KmsSpiClient.class).getDeclaredConstructor().newInstance();

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.setEndpoint(args[0]);
        clientConfig.setAccessKeyId(args[1]);
        clientConfig.setAccessKeySecret(args[2]);
        TlsConfig tls = new TlsConfig();
        tls.setEnabled(true);
        tls.setVerifyServerCert(true);
        tls.setCaCertPath(args[3]);
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.setTlsConfig(tls);
        httpConfig.setRequestTimeout(10_000);
        client.init(clientConfig, httpConfig);

        DescribeKeyRequest describe = new DescribeKeyRequest();
        describe.setKeyId(args[4]);
        KeyMetaInfo info = client.describeKey(describe).getKeyMetaInfo();
        System.out.println("key " + info.getKeyId() + ": " + info.getKeyState() + ", " + info.getKeySpec()
                + ", created " + info.getCreateTime());

        GenerateDataKeyRequest generate = new GenerateDataKeyRequest();
        generate.setKeyId(args[4]);
        generate.setNumberOfBytes(32);
        GenerateDataKeyResult dataKey = client.generateDataKey(generate);
        System.out.println("data key   " + dataKey.getPlaintext());
        System.out.println("ciphertext " + dataKey.getCiphertextBlob());

        DecryptDataKeyRequest decrypt = new DecryptDataKeyRequest();
        decrypt.setKeyId(args[4]);
        decrypt.setCiphertextBlob(dataKey.getCiphertextBlob());
        System.out.println("decrypted  " + client.decryptDataKey(decrypt).getPlaintext());
    }
}
