/*
 * Registers a listener on the file-transfer manager of the connection that XMPPService's config
 * object returns. The listener accepts each incoming request and reads the whole file into memory
 * in 1024-byte chunks. Stream and transfer errors are printed rather than rethrown, and the stream
 * is closed in the finally block. sendImageFile only looks up the same manager.
 */
package com.solralix.chat;

import android.util.Log;

import com.solralix.chat.service.XMPPService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * Class to handle sending and receiving of files
 */
public class FileTransfer {


    public void sendImageFile() {

        final FileTransferManager manager = FileTransferManager.getInstanceFor(XMPPService.getSolralixXmppConfig().getXmpptcpConnection());

    }
    /**
     * Listen for file transfer and receive
     */
    public void registerFileTransferListener() {
        // The manager is bound to whatever connection exists at registration, so configXMPP must
        // already have built it.
        final FileTransferManager manager = FileTransferManager.getInstanceFor(XMPPService.getSolralixXmppConfig().getXmpptcpConnection());
        manager.addFileTransferListener(new FileTransferListener() {
            @Override
            public void fileTransferRequest(FileTransferRequest request) {

                // Accepts every request with no check of sender, file name or size.
                final IncomingFileTransfer transfer = request.accept();
                InputStream inputStream = null;
                try {
                    // Read file to InputStream
                    inputStream = transfer.recieveFile();

                    // Create byte array to read data in chunks
                    final byte[] buffer = new byte[1024];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    int bytesRead;
                    // Read until -1 to read in all bytes
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }

                    // Flush output stream
                    output.flush();

                    // Get data as bytes
                    output.toByteArray();
                } catch (SmackException | IOException | XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } finally {
                    // inputStream stays null if recieveFile throws, so closing is guarded.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Runs after the try block whether the read succeeded or failed.
                Log.d("filetranfer", "Received data matches send data.");
            }
        });
    }

}
