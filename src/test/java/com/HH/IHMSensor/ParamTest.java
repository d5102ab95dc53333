/*
 * Exercises param's file routines the way the app calls them, through main's process BA. It covers
 * turning setup lines into a per-radiator JSON file, reading a text file into whatever main's
 * transfer type selects, parsing JSON files, writing one, and an encrypt/decrypt round trip. Each
 * resumable sub is run to completion by await, which registers a Wait For on the sub's complete
 * event and pumps the app until the callback fires. The tests share main's static fields, so each
 * one sets the fields it reads before calling param.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** param, the app's file module, called as its callers call it (main's process BA, results through Wait For). */
@RunWith(RobolectricTestRunner.class)
public class ParamTest {
    @Before
    public void start() throws Exception {
        Cloud.none();
        main m = Host.startApp();
        // The start's request to the absent server is answered first: no answer arrives after the test has ended.
        Host.runUntil(() -> Host.shown(m._pnl_connect));
    }

    /** Waits for a resumable sub of param and gives its result. */
    private static Object await(Common.ResumableSubWrapper sub) throws Exception {
        // One-element arrays let the anonymous callback hand back its result and a done flag,
        // because an inner class can only capture effectively final locals.
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        // The callback receives the sub's completion arguments; only the first, the sub's return
        // value, is kept.
        Common.WaitFor("complete", main.processBA, new BA.ResumableSub() {
            public void resume(BA ba, Object[] r) {
                result[0] = r[0];
                done[0] = true;
            }
        }, sub);
        // Pumps the app's loop until resume has run; without this wait, the result would still be
        // null when it is read.
        Host.runUntil(() -> done[0]);
        return result[0];
    }

    @Test
    public void setupLinesOf4_10_16FieldsGiveTheSetupJson() throws Exception {
        // The home name prefixes the output file, so this setup is written to Maison_setup.json on
        // the phone.
        main._localisation_home = "Maison";
        main._list_read_setup.Clear();
        // Each line becomes one array entry keyed Pilote plus its first field. A 4-field line gets
        // defaults for the later keys ("-" for Pilote, empty for PowerIP), and a 10-field line
        // leaves the @ keys empty.
        main._list_read_setup.Add("1;Salon;AA:01;25");
        main._list_read_setup.Add("2;Chambre;AA:02;22;DM2;10.0.0.2;1;P2;1;19");
        main._list_read_setup.Add("3;Bureau;AA:03;24;DM3;10.0.0.3;2;P3;2;20;@DM;@IP;@T;@P;@C;@S");
        // A 5-field line matches none of the accepted counts and yields an empty object, as the
        // Pilote 4 assertion shows.
        main._list_read_setup.Add("4;Cave;AA:04;20;x");
        assertEquals(true, await(param._json_setup(main.processBA, false)));
        JSONArray setup = new JSONArray(Files.readString(phone("Maison_setup.json")));
        JSONObject p1 = setup.getJSONObject(0).getJSONObject("Pilote 1");
        assertEquals("AA:01", p1.getString("SensorMacAddress"));
        assertEquals("-", p1.getString("Pilote"));
        assertEquals("", p1.getString("PowerIP"));
        JSONObject p2 = setup.getJSONObject(1).getJSONObject("Pilote 2");
        assertEquals("10.0.0.2", p2.getString("PowerIP"));
        assertEquals("19", p2.getString("SetTemp"));
        assertEquals("", p2.getString("@SetTemp"));
        JSONObject p3 = setup.getJSONObject(2).getJSONObject("Pilote 3");
        assertEquals("2", p3.getString("Control_Type"));
        assertEquals("@S", p3.getString("@SetTemp"));
        // A 16-field line yields 15 keys inside its Pilote object.
        assertEquals(15, p3.length());
        assertEquals(0, setup.getJSONObject(3).getJSONObject("Pilote 4").length());
    }

    @Test
    public void readFileSetupFillsWhatTheTransferTypeSelects() throws Exception {
        // A trailing newline does not add an entry: two lines give a size of 2.
        Files.writeString(phone("f.txt"), "line 1\nline 2\n");
        Files.writeString(phone("empty.txt"), "");
        // These three types each fill their own list in main: setup, conf and saved data.
        int[] listTypes = {transfert_server._download_setup_hh, transfert_server._download_conf_hh, cockpit._load_data_sav_hh};
        for (int type : listTypes) {
            main._type_transfert = type;
            assertEquals(true, await(param._read_file_setup(main.processBA, "f.txt")));
            // Picks the list that the current transfer type is expected to fill.
            List read = type == transfert_server._download_setup_hh ? main._list_read_setup
                    : type == transfert_server._download_conf_hh ? main._list_read_conf : main._list_read_data_sav;
            assertEquals(2, read.getSize());
            assertEquals("line 2", read.Get(1));
            // An empty file gives false, so a list is only reported as read when it has lines.
            assertEquals(false, await(param._read_file_setup(main.processBA, "empty.txt")));
        }
        // The account, login-upload and return types keep only the first line, in a string field
        // rather than a list.
        main._type_transfert = transfert_server._download_account;
        assertEquals(true, await(param._read_file_setup(main.processBA, "f.txt")));
        assertEquals("line 1", main._autorisation);
        assertEquals(false, await(param._read_file_setup(main.processBA, "empty.txt")));
        main._type_transfert = transfert_server._uploadaccouthhdone;
        assertEquals(true, await(param._read_file_setup(main.processBA, "f.txt")));
        assertEquals("line 1", main._datatempfilelogin);
        main._type_transfert = transfert_server._download_returnhhdone;
        assertEquals(true, await(param._read_file_setup(main.processBA, "f.txt")));
        assertEquals("line 1", main._responsehhdone);
        // A transfer type that read_file_setup does not handle gives false, even for a readable
        // file.
        main._type_transfert = transfert_server._downloaddatapowerlive;
        assertEquals(false, await(param._read_file_setup(main.processBA, "f.txt")));
    }

    @Test
    public void jsonFilesThatAreNotValidGiveAnEmptyListOrMap() throws Exception {
        // Invalid JSON gives an empty List or Map rather than an exception reaching the caller.
        Files.writeString(phone("bad.json"), "{not json");
        assertEquals(0, ((List) await(param._read_jsonfile(main.processBA, "bad.json"))).getSize());
        assertEquals(0, ((anywheresoftware.b4a.objects.collections.Map) await(
                param._read_jsonfilemap(main.processBA, "bad.json"))).getSize());
        Files.writeString(phone("ok.json"), "[{\"a\":1},{\"b\":2}]");
        assertEquals(2, ((List) await(param._read_jsonfile(main.processBA, "ok.json"))).getSize());
    }

    @Test
    public void aWriteThatCannotBeMadeGivesFalseAndTheToast() throws Exception {
        // A directory at the target path makes the write fail, which gives false and shows the
        // toast.
        Files.createDirectories(phone("taken.json"));
        assertEquals(false, await(param._write_json_file(main.processBA, "taken.json", "{}")));
        assertEquals("Sauvegarde impossible", ShadowToast.getTextOfLatestToast());
        assertEquals(true, await(param._write_json_file(main.processBA, "fine.json", "{}")));
        assertTrue(Files.exists(phone("fine.json")));
    }

    @Test
    public void aTextEncryptedByEncrytFileComesBackFromDecryptFile() throws Exception {
        // android_id is fixed before both calls, so the encrypt and decrypt runs see the same
        // value.
        Settings.Secure.putString(Host.app().getContentResolver(), "android_id", "0123456789abcdef");
        param._encryt_file(main.processBA, "login:secret", "secret.bin");
        // Read as ISO-8859-1 so every byte maps to one char; the plain text must not appear in the
        // file.
        assertFalse(Files.readString(phone("secret.bin"), java.nio.charset.StandardCharsets.ISO_8859_1)
                .contains("secret"));
        assertEquals("login:secret", param._decrypt_file(main.processBA, 0, "secret.bin"));
    }
}
