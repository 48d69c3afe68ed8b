/*
 * Builds a request for a byte range of one object and copies the returned data into an array the
 * caller supplies. exec throws, so this command can't be run through the usual exec path.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

public class GetPartialObjectCommand extends Command {
	@SuppressWarnings("unused")
	private static final String TAG = GetPartialObjectCommand.class.getSimpleName();

	private final int objectHandle;
	private int offset, partSize;
	private byte[] bytes;
	
	
	public GetPartialObjectCommand(PtpCamera camera, int objectHandle, int offset, int partSize, byte[] bytes) {
		super(camera);
		this.objectHandle = objectHandle;
		this.offset = offset;
		this.partSize = partSize;
		this.bytes = bytes;
	}
	

	@Override
	public void exec(PtpCamera.IO io) {
		throw new java.lang.UnsupportedOperationException();
	}
	
	@Override
	public void reset() {
		super.reset();
	}

	
	@Override
	public void encodeCommand(ByteBuffer b) {
		// 4123: GetPartialObject
		encodeCommand(b, 4123, objectHandle, offset, partSize);
	}

	@Override
	protected void decodeData(ByteBuffer b, int length) {
		// Copies exactly bytes.length bytes, whatever length says, and throws
		// BufferUnderflowException if fewer remain.
		b.get(bytes, 0, bytes.length);
	}
}
