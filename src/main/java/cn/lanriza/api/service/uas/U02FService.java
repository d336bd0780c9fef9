/*
 * Splits data into 2097152-byte (2 MiB) chunks and sends each as a "U02F" TLV message from a pool
 * with one thread per available processor. Each reply is copied into one result array at its
 * chunk's input offset, so the results stay in input order whichever thread finishes first. A
 * latch counts finished chunks; the method waits on it, shuts the pool down, and then rethrows any
 * stored failure.
 */
package cn.lanriza.api.service.uas;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.message.AbstractSizedMessage;
import cn.lanriza.api.net.message.TLVMessage;
import cn.lanriza.api.net.message.TLVResolver;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class U02FService {
    public static byte[] execute(Client client, String appId, String sysId, String keyMode, String certName,
                                 byte[] data) throws IOException, InterruptedException {
        // 返回结果，比输入数据多出 16 字节
        final byte[] resp = new byte[data.length + 16];
        ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        int length = data.length;
        final int baseSize = 2097152;
        // Ceiling division: 5 MiB gives two full chunks and one of 1 MiB, so 3 tasks; empty data
        // gives 0 tasks, no call at all, and a result of 16 zero bytes.
        int tasks = (length % baseSize) > 0 ? length / baseSize + 1 : length / baseSize;
        CountDownLatch latch = new CountDownLatch(tasks);
        final Exception[] failure = new Exception[1];
        for (int i = 0; i < tasks; i++) {
            final int position = i * baseSize;
            final byte[] buffer = new byte[Math.min(baseSize, length - position)];
            System.arraycopy(data, position, buffer, 0, buffer.length);
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // dataLen carries the whole input length, the same on every chunk, not the
                    // size of this buffer.
                    TLVMessage request = new TLVMessage("U02F", appId, sysId)
                            .resolver(TLVResolver.TLV002)
                            .sized(AbstractSizedMessage.Sized.FOUR)
                            .body("keyMode", keyMode)
                            .body("data", buffer)
                            .body("certName", certName)
                            .body("dataLen", data.length);

                    try {
                        TLVMessage response = client.send(request);
                        response.requiredSuccess();
                        byte[] ret = response.getBodyAsBytes("data");
                        System.arraycopy(ret, 0, resp, position, ret.length);
                    } catch (IOException | RuntimeException e) {
                        // Kept for the caller: an exception thrown here would die with the pool thread.
                        failure[0] = e;
                    } finally {
                        // In finally so every task counts down even when it fails; without this,
                        // await would never return.
                        latch.countDown();
                    }
                }
            });
        }
        // Each send is bounded by the client's read timeout, so every chunk is waited for.
        latch.await();
        service.shutdown();
        // There is one failure slot, so if several chunks fail only one exception is rethrown, and
        // the partly filled result is not returned.
        if (failure[0] instanceof IOException) {
            throw (IOException) failure[0];
        } else if (failure[0] != null) {
            throw (RuntimeException) failure[0];
        }
        return resp;
    }
}
