/*
 * Runs the SecAPI client calls for one user and one node against a key table set up once for the
 * whole class, so every test shares it. The tests check round trips, both PIN block layouts, MAC
 * refusal after a change, file encryption across chunk edges, a digest vector, a context passed
 * through the node, error texts and refusals of bad input.
 */
package cn.symetor.secapiclient;

import cn.symetor.secapiclient.adv.AdvConst;
import cn.symetor.secapiclient.junit.TbCode;
import cn.symetor.secapiclient.p2c.LocalDecFile;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecAPITest {
	private static final String USER = TbCode.USERID;
	private static final String NODE = TbCode.SECNODEID;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void init() throws Exception {
		SecAPI.clientInit(USER);
		SecAPI.setKeyInfo_Client(USER, NODE, TbCode.WORKKEY.getBytes());
	}

	@Test
	public void pinAndPackageRoundTrip() throws Exception {
		byte[] plain = "0123456789".getBytes();
		Assert.assertArrayEquals(plain, SecAPI.pinDecrypt_Client(USER, NODE, SecAPI.pinEncrypt_Client(USER, NODE, plain)));
		Assert.assertArrayEquals(plain, SecAPI.pkgDecrypt_Client(USER, NODE, SecAPI.pkgEncrypt_Client(USER, NODE, plain)));
	}

	@Test
	public void pinEncryptPGivesIsoPinBlock() throws Exception {
		byte[] cipher = SecAPI.pinEncryptP_Client(USER, NODE, "012345".getBytes(), "012345678901".getBytes());
		// The PIN block 06 01 23 45 FF FF FF FF (length, digits, F fill) XOR the PAN block 00 00
		// 00 12 34 56 78 90 (the PAN without its last digit, zero-filled) gives the expected
		// value; decrypt returns the block, not the PIN.
		Assert.assertArrayEquals(Hex.decode("06012357CBA9876F"), SecAPI.pinDecrypt_Client(USER, NODE, cipher));
	}

	@Test
	public void pinEncryptCGivesChannelPinBlock() throws Exception {
		byte[] expected = MessageDigest.getInstance("SHA-256").digest("012345678901".getBytes());
		byte[] pin = {6, '0', '1', '2', '3', '4', '5'};
		for (int i = 0; i < 32; i++) {
			// Over the SHA-256 of the PAN, byte 0 is XORed with the PIN length 6, bytes 1 to 6
			// with the ASCII digits, and bytes 7 to 31 with 0xFF.
			expected[i] ^= i < pin.length ? pin[i] : (byte) 0xFF;
		}
		byte[] cipher = SecAPI.pinEncryptC_Client(USER, NODE, "012345".getBytes(), "012345678901".getBytes());
		Assert.assertArrayEquals(expected, SecAPI.pinDecrypt_Client(USER, NODE, cipher));
	}

	@Test
	public void macVerifiesAndRefusesChangedData() throws Exception {
		byte[] data = "0123456789".getBytes();
		byte[] mac = SecAPI.mac_Client(USER, NODE, data);
		SecAPI.macVerify_Client(USER, NODE, data, mac);
		// Flipping one bit must make verification fail.
		data[3] ^= 1;
		try {
			SecAPI.macVerify_Client(USER, NODE, data, mac);
			Assert.fail("changed data verified");
		} catch (SecException expected) {
		}
	}

	@Test
	public void fileRoundTripOverSeveralChunks() throws Exception {
		// 16383 bytes: the last chunk pads to exactly 8192; 16384 bytes: whole chunks only.
		// The output files are reused, so the later rounds write over longer files.
		File cipherFile = new File(tmp.getRoot(), "cipher.dat");
		File newPlainFile = new File(tmp.getRoot(), "newplain.dat");
		// 20000 bytes is two full 8192-byte chunks and 3616 bytes more.
		for (int size : new int[] { 20000, 16383, 16384 }) {
			byte[] plain = new byte[size];
			// Seeding with the size makes each round's data repeatable.
			new Random(size).nextBytes(plain);
			File plainFile = tmp.newFile("plain" + size + ".dat");
			Files.write(plainFile.toPath(), plain);
			SecAPI.encFile_Client(USER, NODE, plainFile.getPath(), cipherFile.getPath());
			// The file must be exactly ciphertext plus MAC plus 10 more bytes; a tail left over
			// from a longer earlier file would break this sum.
			Assert.assertEquals("size " + size, LocalDecFile.GetDecFileCipherLen(cipherFile.getPath())
					+ LocalDecFile.GetDecFileMacLen(cipherFile.getPath()) + 10, cipherFile.length());
			SecAPI.decFile_Client(USER, NODE, cipherFile.getPath(), newPlainFile.getPath());
			Assert.assertArrayEquals("size " + size, plain, Files.readAllBytes(newPlainFile.toPath()));
		}
	}

	@Test
	public void clientFinalEmptiesTheKeyTable() throws Exception {
		SecAPI.clientFinal(USER);
		try {
			SecAPI.pinEncrypt_Client(USER, NODE, "0123456789".getBytes());
			Assert.fail("PIN encrypted after clientFinal");
		} catch (SecException expected) {
		} finally {
			// Restores the client and the key in finally, because the other tests in the class
			// rely on them whatever order they run in.
			init();
		}
	}

	@Test
	public void fileMacVerifiesAndRefusesChangedFile() throws Exception {
		File file = tmp.newFile("mac.dat");
		Files.write(file.toPath(), new byte[10000]);
		byte[] mac = SecAPI.fileMac_Client(USER, NODE, file.getPath());
		SecAPI.fileMacVefiry_Client(USER, NODE, file.getPath(), mac);
		// Same zero content but one byte longer; the MAC must still change.
		Files.write(file.toPath(), new byte[10001]);
		try {
			SecAPI.fileMacVefiry_Client(USER, NODE, file.getPath(), mac);
			Assert.fail("changed file verified");
		} catch (SecException expected) {
		}
	}

	@Test
	public void digestMatchesPublishedVector() throws Exception {
		Assert.assertArrayEquals(Hex.decode("a9993e364706816aba3e25717850c26c9cd0d89d"),
				SecAPI.digest(AdvConst.ALGO_HASH_SHA1, "abc".getBytes()));
	}

	@Test
	public void clientContextPassesThroughNode() throws Exception {
		String context = SecAPI.initSecContext_Client(USER, NODE, "0123456789");
		String nodeContext = SecAPI.tmpContext.genSecContext_User(NODE, USER, "0123456789", context);
		// Only the node's reply passes, and the client's own context must not.
		SecAPI.checkSecContext_Client(USER, NODE, "0123456789", nodeContext);
		try {
			SecAPI.checkSecContext_Client(USER, NODE, "0123456789", context);
			Assert.fail("context the node never saw was accepted");
		} catch (SecException expected) {
		}
	}

	@Test
	public void errorCodeAndText() throws Exception {
		Assert.assertEquals("AAAAAAAA2021", SecAPI.getError(-2021));
		Assert.assertEquals("Verify MAC error, MAC value mismatch\n", SecAPI.getStrError(2021));
		try {
			SecAPI.getStrError(2050);
			Assert.fail("code out of range");
		} catch (SecException expected) {
		}
	}

	@Test(expected = SecException.class)
	public void unsupportedAlgorithmIsRefused() throws Exception {
		// SHA-224 has no case in ChangeAlg or in digsetInit, and SecAPI.digest must throw for it.
		SecAPI.digest(AdvConst.ALGO_HASH_SHA224, "abc".getBytes());
	}

	@Test
	public void keyInfoOfBadLengthOrOtherNodeIsRefused() {
		// The four- and five-byte inputs fail on length, and the real work key fails because it is
		// offered for DESTNODEID.
		byte[][] keyInfos = {"AAAA".getBytes(), "AAAAA".getBytes(), TbCode.WORKKEY.getBytes()};
		for (byte[] keyInfo : keyInfos) {
			try {
				SecAPI.setKeyInfo_Client(USER, TbCode.DESTNODEID, keyInfo);
				Assert.fail("key info accepted: " + new String(keyInfo));
			} catch (SecException expected) {
			}
		}
	}

	@Test(expected = SecException.class)
	public void cipherOfNoMultipleOfFourIsRefused() throws Exception {
		// 23 bytes of ciphertext is not a multiple of four.
		SecAPI.pinDecrypt_Client(USER, NODE, Arrays.copyOf(SecAPI.pinEncrypt_Client(USER, NODE, "1234".getBytes()), 23));
	}
}
