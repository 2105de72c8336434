/*
 * Walks the PAE screens of MainLayoutActivity. Filing runs from the acknowledgement through the
 * plate and AIT search, the driver's address, the form and the two photo slots, to the protocol
 * screen and its PDF. Lookup runs from the search screen to the result screen and its second-copy
 * PDF. Besides what the screens show, the tests check the fixed-width records the app sent,
 * through lastReceived and receivedCount, and the uploads the test server keeps under each
 * protocol.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEAnexarFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAECondutorFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEFormularioFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEInicialFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEPesquisaFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEProtocoloFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEResultadoFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** File a PAE (WP03, WP04, WP07, upload, protocol PDF), look one up (WP06, 2a via). */
public class PaeTest extends AppTest {

    /**
     * One filing from start to protocol. With the acknowledgement checked, the first Cadastrar
     * offers the form PDF, and Sim saves it and stays on the screen. The second Cadastrar goes on
     * to the search.
     */
    @Test
    public void fileAPaeWithPhotosAndGetItsProtocolPdf() throws Exception {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list_cadastrar, "Penalidade de Advertência");
        assertScreen(main, CadPAEInicialFragment.class);
        // the form is offered: "Sim" saves it and stays; once saved, it is not offered again
        ((android.widget.CheckBox) main.findViewById(R.id.chkCiente)).setChecked(true);
        click(main, R.id.btnCadastrar);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("O arquivo PDF foi salvo na pasta Downloads.", alertMessage());
        click(main, R.id.btnCadastrar);

        assertScreen(main, CadPAEPesquisaFragment.class);
        search(main, "FQX4521", "DA1234567", "1234567890", "SP", "maria.nova@example.com");
        waitForScreen(main, CadPAECondutorFragment.class);
        // The expected record pads the placa to 10 characters and lays out the AIT DA1234567 as DA
        // 1234567 in 10. It then holds the CNH zero-padded to 11, the UF, and the upper-cased
        // email padded to 100.
        assertEquals("FQX4521   DA 123456701234567890SP" + String.format("%-100s", "MARIA.NOVA@EXAMPLE.COM"),
                lastReceived("WP03"));
        // trim() allows for spaces around the name, while the address is compared exactly.
        assertEquals("MARIA DA SILVA SANTOS", text(main, R.id.txtNome).trim());
        assertEquals("AV PAULISTA", text(main, R.id.txtEndereco));

        type(main, R.id.txtEndereco, "Rua Dr Quirino");
        type(main, R.id.txtNumero, "815");
        type(main, R.id.txtComplemento, "");
        type(main, R.id.txtBairro, "Centro");
        type(main, R.id.txtCidade, "Campinas");
        type(main, R.id.txtCEP, "13015081");
        click(main, R.id.btnAvancar);
        waitForScreen(main, CadPAEFormularioFragment.class);
        // The form screen shows the entries upper-cased, the number zero-padded to five digits
        // (815 becomes 00815), and the CEP masked as 13015-081.
        assertEquals("RUA DR QUIRINO", text(main, R.id.txtEndereco));
        assertEquals("00815", text(main, R.id.txtNumero));
        assertEquals("CAMPINAS", text(main, R.id.txtCidade));
        assertEquals("13015-081", text(main, R.id.txtCEP));
        assertEquals("MARIA.NOVA@EXAMPLE.COM", text(main, R.id.txtEmail));

        click(main, R.id.btnAvancar);
        assertScreen(main, CadPAEAnexarFragment.class);
        // One photo from the camera and one from the gallery file documento.png fill the two
        // slots.
        photoFromCamera(main, R.id.imgCamera1);
        photoFromGallery(main, R.id.imgCamera2, "documento.png");
        click(main, R.id.btnAvancar);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, CadPAEProtocoloFragment.class);

        // WP07 files the record the WP04 echo refilled: the city typed by name came back with its code
        assertEquals(String.format("%-30s%s%-10s%-15s%s%s", "RUA DR QUIRINO", "00815", "", "CENTRO", "13015081", "06291"),
                lastReceived("WP07").substring(125, 198));
        // The protocol is four digits, a dot and ten digits, like 2024.0000004512. The same digits
        // without the dot name the PDF file.
        Matcher protocol = Pattern.compile("Protocolo Nº (\\d{4}\\.\\d{10})").matcher(text(main, R.id.txtProtocolo));
        assertTrue(text(main, R.id.txtProtocolo), protocol.matches());
        // The upload is looked up under that protocol. There must be exactly one, and its JSON
        // must name the plate and AIT and hold two base64 images, one for each slot.
        List<String> uploads = server.uploads.get(protocol.group(1));
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("\"placa\":\"FQX4521\",\"ait\":\"DA1234567\""));
        assertEquals(2, stubserver.DerStubServer.GSON.fromJson(uploads.get(0), com.google.gson.JsonObject.class)
                .getAsJsonArray("imagensBase64").size());

        click(main, R.id.btnBaixarProtocolo);
        String pdf = pdfShown(main, "ProtocoloPAE_" + protocol.group(1).replace(".", "") + ".pdf");
        assertTrue(pdf, pdf.contains("Protocolo: " + protocol.group(1)));
        assertTrue(pdf, pdf.contains("Requerente: MARIA DA SILVA SANTOS"));
        assertTrue(pdf, pdf.contains("Processo: 12345"));
    }

    /**
     * Reaches the photo screen leaving the street as it was, then hands both slots to the shared
     * check for pictures not taken or not read.
     */
    @Test
    public void aPhotoNotTakenOrNotReadLeavesItsSlotAsItWas() throws Exception {
        MainLayoutActivity main = start();
        toFilingSearch(main);
        search(main, "JNM5566", "DC7778889", "1234567890", "SP", "maria.nova@example.com");
        waitForScreen(main, CadPAECondutorFragment.class);
        type(main, R.id.txtNumero, "815");
        type(main, R.id.txtBairro, "Centro");
        type(main, R.id.txtCidade, "Campinas");
        type(main, R.id.txtCEP, "13015081");
        click(main, R.id.btnAvancar);
        waitForScreen(main, CadPAEFormularioFragment.class);
        click(main, R.id.btnAvancar);
        assertScreen(main, CadPAEAnexarFragment.class);
        failedPicturesLeaveTheirSlotsAsTheyWere(main, R.id.imgCamera1, R.id.imgCamera2);
    }

    /**
     * A lookup on a record that has a result. The AIT shows as DA765432-1, with a dash before its
     * last digit, and the second-copy PDF is named after the protocol without its dot.
     */
    @Test
    public void lookUpAPaeAndGetItsSecondCopy() throws Exception {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Penalidade de Advertência");
        lookUp(main, "EKB2C19", "DA7654321");
        // The WP06 record holds the placa padded to 10, the AIT as DA 7654321 in 10, and a fixed
        // trailing field.
        assertEquals("EKB2C19   DA 7654321CADPAEAND1", lastReceived("WP06"));
        assertEquals("DA765432-1", text(main, R.id.txtAit));
        assertEquals("Acolhido", text(main, R.id.txtResultado));
        assertEquals("2024.0000004512", text(main, R.id.txtProtocolo));
        assertEquals("15/08/2024", text(main, R.id.txtDataProtocolo));
        assertEquals("14:30:12", text(main, R.id.txtHoraProtocolo));

        click(main, R.id.btn2Via);
        String pdf = pdfShown(main, "ProtocoloPAE_20240000004512.pdf");
        assertTrue(pdf, pdf.contains("Requerente: JOAO PEREIRA LIMA"));
        assertTrue(pdf, pdf.contains("Enquadramento: 5185-1"));
        assertTrue(pdf, pdf.contains("Processo: 9876"));
    }

    /**
     * Two lookups run from the same search screen. A pending result keeps the second-copy button.
     * Não Acolhido hides the protocol, its date and the button with GONE, and hides the hour with
     * INVISIBLE.
     */
    @Test
    public void resultCodesAndARequestWithoutProtocol() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Penalidade de Advertência");
        lookUp(main, "GHT7788", "DB1112223");
        assertEquals("Aguardando Resultado", text(main, R.id.txtResultado));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn2Via).getVisibility());

        // Back returns to PesquisaPAEFragment, which lookUp asserts before typing.
        main.onBackPressed();
        lookUp(main, "HJK3344", "DB4445556");
        assertEquals("Não Acolhido", text(main, R.id.txtResultado));
        assertEquals(View.GONE, main.findViewById(R.id.txtProtocolo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtDataProtocolo).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtHoraProtocolo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn2Via).getVisibility());
    }

    /**
     * The filing search and the lookup each show the server's message for an unknown plate and AIT
     * pair, and each stays on its search screen. waitFor polls alertMessage because the alert
     * appears only once the reply is handled.
     */
    @Test
    public void unknownPlacaOrAitShowsTheServersMessage() {
        MainLayoutActivity main = start();
        toFilingSearch(main);
        search(main, "ZZZ9999", "DA1234567", "1234567890", "SP", "");
        waitFor("the server's message", () -> "AIT NÃO ENCONTRADO PARA A PLACA INFORMADA".equals(alertMessage()));
        assertScreen(main, CadPAEPesquisaFragment.class);

        drawer(main, R.id.left_menu_list, "Penalidade de Advertência");
        type(main, R.id.txtPlaca, "EKB2C19");
        // This AIT differs from the known DA7654321 only in its last digit.
        type(main, R.id.txtAit, "DA7654320");
        click(main, R.id.btnPesquisar);
        waitFor("the server's message", () -> "AIT NÃO ENCONTRADO PARA A PLACA INFORMADA".equals(alertMessage()));
        assertScreen(main, PesquisaPAEFragment.class);
    }

    /**
     * WP03 sends are counted before and compared after, so both refusals must happen without a
     * request. The first refusal is the email maria@example, and the second is uf null, which
     * leaves the spinner on its prompt.
     */
    @Test
    public void invalidEmailOrMissingUfIsRefusedWithoutACall() {
        MainLayoutActivity main = start();
        toFilingSearch(main);
        int sent = receivedCount("WP03");

        search(main, "FQX4521", "DA1234567", "1234567890", "SP", "maria@example");
        assertEquals("Digite um email válido.", alertMessage());
        search(main, "FQX4521", "DA1234567", "1234567890", null, "");
        assertEquals("Selecione um estado.", alertMessage());
        assertEquals(sent, receivedCount("WP03"));
        assertScreen(main, CadPAEPesquisaFragment.class);
    }

    /** Drawer "novo" -> PAE, acknowledged, the form declined: the WP03 search screen. */
    private static void toFilingSearch(MainLayoutActivity main) {
        drawer(main, R.id.left_menu_list_cadastrar, "Penalidade de Advertência");
        ((android.widget.CheckBox) main.findViewById(R.id.chkCiente)).setChecked(true);
        click(main, R.id.btnCadastrar);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Fills CadPAEPesquisaFragment (uf null: left on the prompt) and taps Avançar. */
    private static void search(Activity a, String placa, String ait, String cnh, String uf, String email) {
        type(a, R.id.txtPlaca, placa);
        type(a, R.id.txtAit, ait);
        type(a, R.id.txtCNH, cnh);
        type(a, R.id.txtEmail, email);
        Spinner spinner = a.findViewById(R.id.spinnerUf);
        String[] ufs = a.getResources().getStringArray(R.array.uf_array);
        // An entry matches when it starts with the UF followed by a space, and with uf null only
        // index 0 is selected. The loop does not stop at a match, so the last match wins, and when
        // nothing matches the spinner keeps its current selection.
        for (int i = 0; i < ufs.length; i++) {
            if (uf == null ? i == 0 : ufs[i].startsWith(uf + " ")) {
                spinner.setSelection(i);
            }
        }
        click(a, R.id.btnAvancar);
    }

    /** Searches on PesquisaPAEFragment and waits for the result screen. */
    private static void lookUp(Activity a, String placa, String ait) {
        assertScreen(a, PesquisaPAEFragment.class);
        type(a, R.id.txtPlaca, placa);
        type(a, R.id.txtAit, ait);
        click(a, R.id.btnPesquisar);
        waitForScreen(a, PesquisaPAEResultadoFragment.class);
    }

    /**
     * Every message ShadowLog captured during the lookup is scanned for the requerente's name and
     * two other strings. The tag only goes into the failure text.
     */
    @Test
    public void aLookUpWritesNoPersonalDataToTheLog() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Penalidade de Advertência");
        lookUp(main, "EKB2C19", "DA7654321");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String personal : new String[]{"JOAO PEREIRA LIMA", "11144477735", "MG1234567"}) {
                assertFalse(item.tag + item.msg, item.msg.contains(personal));
            }
        }
    }

    /**
     * An AIT with a two-letter prefix gets a space after the prefix, as in DA 1234567. DAA123456
     * is sent as typed, with one trailing space to fill its ten characters, and this same field
     * appears in both WP03 and WP06. Both requests end in the not-found message.
     */
    @Test
    public void anAitWithALetterAfterItsPrefixKeepsItsTenCharacterField() {
        MainLayoutActivity main = start();
        toFilingSearch(main);
        search(main, "FQX4521", "DAA123456", "1234567890", "SP", "");
        assertEquals("AIT NÃO ENCONTRADO PARA A PLACA INFORMADA", waitForAlertMessage());
        assertEquals("FQX4521   DAA123456 01234567890SP" + String.format("%-100s", ""), lastReceived("WP03"));

        drawer(main, R.id.left_menu_list, "Penalidade de Advertência");
        type(main, R.id.txtPlaca, "EKB2C19");
        type(main, R.id.txtAit, "DAA123456");
        click(main, R.id.btnPesquisar);
        assertEquals("AIT NÃO ENCONTRADO PARA A PLACA INFORMADA", waitForAlertMessage());
        assertEquals("EKB2C19   DAA123456 CADPAEAND1", lastReceived("WP06"));
    }
}
