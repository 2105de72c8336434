/*
 * Robolectric tests for indicating a driver. Filing goes from the acknowledgement through the
 * infraction lookup (LI11), the driver lookup (LI13), the form download, the attachments and the
 * submission (LI12 plus the upload) to the protocol PDF. Lookups by Renavam, CNH or placa/AIT give
 * a list that pages in more rows. The helpers chain the screens: toDriverScreen, then
 * avancarWithTheSpDriver, then file. holdBackgroundTasks and afterBackgroundTasks control the
 * app's AsyncTasks, which the default executor runs one after another. Some tests point the
 * der.server system property at a closed port so requests fail, and restore it in a finally block.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondAnexarFormFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondBaixarFormFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondPesquisaCondutorFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondPesquisaInfracaoFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondProtocoloFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorResultadoFragment;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DerStubServer;

/** File a driver indication, look indications up. */
public class IndicacaoTest extends AppTest {

    @Test
    public void j15FilesAnIndicationWithANationalCnh() throws Exception {
        MainLayoutActivity main = start();
        View v = toDriverScreen(main, "ABC1234", "1D001234-5");
        assertShown(v, "ABC1234");
        // The AIT is typed as 1D001234-5 and shown as 1D0012345, so the hyphen is removed.
        assertShown(v, "1D0012345");
        avancarWithTheSpDriver(main, v);
        v = waitForScreen(main, CadIndCondBaixarFormFragment.class);
        assertShownTrimmed(v, "CARLOS EDUARDO SOUZA");

        v.findViewById(R.id.btnBaixarForm).performClick();
        assertViewed(main, "application/pdf");
        // The form is written to the app's own external Downloads directory before the viewer
        // intent is sent, so the file can be read back once assertViewed has seen the intent.
        String form = pdfText(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "form_recursos.pdf"));
        assertTrue(form, form.contains("Condutor indicado: CARLOS EDUARDO SOUZA") && form.contains("Proprietario: MARIA APARECIDA DA SILVA")
                && form.contains("Data limite: 31/12/2099"));

        v.findViewById(R.id.btnAvancar).performClick();
        v = waitForScreen(main, CadIndCondAnexarFormFragment.class);
        photoFromGallery(main, R.id.foto1, "documento.jpg");
        // The protocol comes back without its dot, for example 20240000000088, which is the form
        // the uploads map uses in this flow.
        String protocolo = file(main, v);

        assertEquals(1, server.uploads.get(protocolo).size());
        assertTrue(server.uploads.get(protocolo).get(0).contains("\"imagensBase64\":[\""));
        String pdf = pdfText(new File(main.getExternalFilesDir(null), "DER/Protocolo.pdf"));
        // The dot is put back after the first four digits to match the PDF text: 20240000000088
        // becomes 2024.0000000088.
        assertTrue(pdf, pdf.contains("Protocolo: " + protocolo.substring(0, 4) + "." + protocolo.substring(4))
                && pdf.contains("CNH: 01234567890 - SP") && pdf.contains("Situacao: AGUARDANDO ANALISE"));
    }

    @Test
    public void j15APhotoNotTakenOrNotReadLeavesItsSlotAsItWas() throws Exception {
        MainLayoutActivity main = start();
        View v = toDriverScreen(main, "ABC1234", "1D001234-5");
        avancarWithTheSpDriver(main, v);
        waitForScreen(main, CadIndCondBaixarFormFragment.class).findViewById(R.id.btnAvancar).performClick();
        waitForScreen(main, CadIndCondAnexarFormFragment.class);
        failedPicturesLeaveTheirSlotsAsTheyWere(main, R.id.foto1, R.id.foto2);
    }

    @Test
    public void j15InternationalLicenceReachesLi12() throws Exception {
        MainLayoutActivity main = start();
        View v = toDriverScreen(main, "ABC1234", "1D001234-6");
        v.findViewById(R.id.radioCnhInternacional).performClick();
        type(main, R.id.txtCnh, "X1234567");
        // The accented lower-case name comes out as JOHN SMITH both on the next screen and in
        // LI12, so it is upper-cased and its accent removed.
        type(main, R.id.txtNome, "John Smíth");
        pickDate(v, R.id.txtData, 2030, 3, 1);
        pickDate(v, R.id.inputDataNascimento, 1980, 1, 15);
        type(main, R.id.txtLocalNascimento, "Lisboa");
        Spinner pais = v.findViewById(R.id.spinnerCodPais);
        // The country is chosen by its label and not by its position, so the test still works if
        // the spinner's order changes.
        for (int i = 0; i < pais.getCount(); i++) {
            if (pais.getItemAtPosition(i).equals("Portugal")) {
                pais.setSelection(i);
            }
        }
        // Lets the main looper run the selection before the next date picker opens.
        idle();
        pickDate(v, R.id.inputDataExpedicao, 2020, 3, 1);
        type(main, R.id.txtCategoriaHabilitacao, "B");
        v.findViewById(R.id.btnAvancar).performClick();
        v = waitForScreen(main, CadIndCondBaixarFormFragment.class);
        assertShownTrimmed(v, "JOHN SMITH");
        v.findViewById(R.id.btnAvancar).performClick();
        v = waitForScreen(main, CadIndCondAnexarFormFragment.class);
        photoFromCamera(main, R.id.foto1);
        String protocolo = file(main, v);

        String sent = lastReceived("LI12");
        // LI12 is a fixed-width record: placa padded to 10, the AIT 1D001234-6 sent as "1D
        // 0012346", 14 blanks, IN, name padded to 30, licence padded to 14, birth date as
        // yyyyMMdd, birthplace padded to 40, the country code 607, issue and expiry dates, and the
        // category padded to 10.
        assertEquals(String.format("%-10s%-10s%14s%s%-30s%-14s%s%-40s%s%s%s%-10s", "ABC1234", "1D 0012346", "", "IN", "JOHN SMITH",
                "X1234567", "19800115", "Lisboa", "607", "20200301", "20300301", "B"), sent);
        // The same country code must also reach the upload's JSON as codPaisInter.
        assertTrue(server.uploads.get(protocolo).get(0).contains("\"codPaisInter\":\"607\""));
    }

    @Test
    public void j16ListsIndicationsByRenavamCnhAndPlacaAitAndGetsTheSecondCopy() throws Exception {
        MainLayoutActivity main = start();
        View v = searchByRenavam(main, "987654321");
        v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        assertShown(v, "00987654321");
        assertShown(v, "XYZ9876");
        ListView list = v.findViewById(R.id.listIndicacao);
        assertEquals(2, list.getAdapter().getCount());
        assertShown(row(list, 0), "INDICAÇÃO ACEITA");
        assertShown(row(list, 1), "INDICAÇÃO REJEITADA");
        // Each row must show its own status, and the second row must also show its reason.
        assertShown(row(list, 1), "Fora do Prazo (Data Vencida)");

        // Back returns to the search screen, whose radio buttons then change the key used for the
        // next search.
        main.onBackPressed();
        v = screen(main).getView();
        v.findViewById(R.id.radioCnh).performClick();
        type(main, R.id.txtCnh, "9876543210");
        v.findViewById(R.id.btnPesquisar).performClick();
        v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        assertShown(v, "ANA PAULA FERREIRA");
        assertEquals(2, ((ListView) v.findViewById(R.id.listIndicacao)).getAdapter().getCount());

        main.onBackPressed();
        v = screen(main).getView();
        v.findViewById(R.id.radioPlacaAit).performClick();
        type(main, R.id.txtPlaca, "XYZ9876");
        type(main, R.id.txtAit, "1E0011111");
        v.findViewById(R.id.btnPesquisar).performClick();
        v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        list = v.findViewById(R.id.listIndicacao);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertShown(row, "20240000000088");
        // The row shows the CNH padded to 11 digits, followed by its UF.
        assertShown(row, "09876543210 - RJ");
        assertShown(row, "INDICAÇÃO REJEITADA");
        assertShown(row, "Fora do Prazo (Data Vencida)");

        row.findViewById(R.id.btn2Via).performClick();
        // The 2ª via is viewed with no MIME type on the intent, unlike the filing PDFs, and its
        // file sits under the shared external storage in DER/.
        assertViewed(main, null);
        String pdf = pdfText(new File(Environment.getExternalStorageDirectory(), "DER/ProtocoloIndicaCond.pdf"));
        assertTrue(pdf, pdf.contains("Protocolo: 2024.0000000088") && pdf.contains("AIT: 1E0011111"));
    }

    @Test
    public void j16PagesTheRenavamListFromItsLastRow() {
        MainLayoutActivity main = start();
        View v = searchByRenavam(main, "765432102");
        v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        assertEquals(View.VISIBLE, v.findViewById(R.id.textRenavam).getVisibility());
        IndicacaoListAdapter adapter = ((PesquisaIndicacaoCondutorResultadoFragment) screen(main)).getAdapter();
        // The first page holds ten rows, and scrolling to the last row asks for the next one.
        assertEquals(10, adapter.getCount());
        scrollToEnd(v.findViewById(R.id.listIndicacao));
        waitFor("the next page", () -> adapter.getCount() > 10);
        Set<String> protocolos = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            protocolos.add(adapter.getItem(i).getProtocolo());
        }
        assertEquals(11, adapter.getCount());
        // Eleven distinct protocols among eleven rows prove the second page was added once, with
        // no row repeated.
        assertEquals(11, protocolos.size());
    }

    @Test
    public void unknownKeysGetTheScreensMessages() {
        MainLayoutActivity main = start();
        View v = searchByRenavam(main, "11111111111");
        // Each lookup failure is read from the alert dialog's message, which waitForAlertMessage
        // waits for.
        assertEquals("Nenhum registro encontrado!", waitForAlertMessage());

        v.findViewById(R.id.radioPlacaAit).performClick();
        type(main, R.id.txtPlaca, "ABC1234");
        type(main, R.id.txtAit, "1D0099999");
        v.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("NÃO HÁ INDICAÇÃO DE CONDUTOR PARA A PLACA E AUTO DE INFRAÇÃO", waitForAlertMessage());

        drawer(main, R.id.left_menu_list_cadastrar, "Indicação de Condutor");
        v = screen(main).getView();
        ((CheckBox) v.findViewById(R.id.checkBoxCiente)).setChecked(true);
        v.findViewById(R.id.btnAvançar).performClick();
        v = waitForScreen(main, CadIndCondPesquisaInfracaoFragment.class);
        type(main, R.id.txtPlaca, "ABC1234");
        type(main, R.id.txtAit, "1D001234");
        v.findViewById(R.id.btnAvançar).performClick();
        // An AIT one character short (1D001234) gets the screen's own invalid-AIT message instead
        // of the server's message.
        assertEquals("Auto de Infração inválido, por favor verifique!", waitForAlertMessage());
        type(main, R.id.txtAit, "1D0099999");
        v.findViewById(R.id.btnAvançar).performClick();
        assertEquals("INFRAÇÃO NÃO ENCONTRADA PARA A PLACA INFORMADA", waitForAlertMessage());

        type(main, R.id.txtAit, "1D0012345");
        v.findViewById(R.id.btnAvançar).performClick();
        v = waitForScreen(main, CadIndCondPesquisaCondutorFragment.class);
        type(main, R.id.txtCnh, "1234567890");
        pickDate(v, R.id.txtData, 2016, 5, 10);
        ((Spinner) v.findViewById(R.id.spinnerUf)).setSelection(1);
        v.findViewById(R.id.btnAvancar).performClick();
        assertEquals("HABILITAÇÃO NÃO ENCONTRADA OU DADOS NÃO CONFEREM", waitForAlertMessage());
    }

    @Test
    public void j16RowsWithAndWithoutAProtocolShowTheirOwnFieldsWhenScrolled() {
        MainLayoutActivity main = start();
        searchByRenavam(main, "543210987");
        View v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        ListView list = v.findViewById(R.id.listIndicacao);
        IndicacaoListAdapter adapter = ((PesquisaIndicacaoCondutorResultadoFragment) screen(main)).getAdapter();
        assertEquals(9, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            IndicacaoCondutorDetalhe item = adapter.getItem(i);
            // Rows without a protocol show their AIT instead. Each of the nine rows is scrolled to
            // and checked, so a reused row view that kept another row's fields would fail.
            assertShown(row(list, i), item.getProtocolo().isEmpty() ? item.getAit() : item.getProtocolo());
        }
    }

    @Test
    public void j16NextPageThatFailsOrLandsDuringAPauseIsNeitherRepeatedNorLost() throws Exception {
        MainLayoutActivity main = start();
        searchByRenavam(main, "765432102");
        View v = waitForScreen(main, PesquisaIndicacaoCondutorResultadoFragment.class);
        IndicacaoListAdapter adapter = ((PesquisaIndicacaoCondutorResultadoFragment) screen(main)).getAdapter();
        String url = System.getProperty("der.server");
        // Points the app at a closed port only while the next page is asked for, and the finally
        // block restores the real server for the rest of the test.
        System.setProperty("der.server", unreachable());
        try {
            scrollToEnd(v.findViewById(R.id.listIndicacao));
            afterBackgroundTasks();
        } finally {
            System.setProperty("der.server", url);
        }
        assertEquals(10, adapter.getCount());
        // A failed page leaves the ten rows as they were and shows "Nada a mais para exibir"
        // instead of repeating or losing rows.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Nada a mais para exibir"));

        main.onBackPressed();
        type(main, R.id.txtRenavam, "765432102");
        click(main, R.id.btnPesquisar);
        waitFor("a new result", () -> screen(main) instanceof PesquisaIndicacaoCondutorResultadoFragment
                && ((PesquisaIndicacaoCondutorResultadoFragment) screen(main)).getAdapter() != adapter);
        v = screen(main).getView();
        IndicacaoListAdapter again = ((PesquisaIndicacaoCondutorResultadoFragment) screen(main)).getAdapter();
        CountDownLatch held = holdBackgroundTasks();
        scrollToEnd(v.findViewById(R.id.listIndicacao));
        // The page request is queued behind the held task. The activity is paused, the task is
        // released so the page arrives during the pause, and only then is the activity resumed.
        pause(main);
        held.countDown();
        afterBackgroundTasks();
        resume(main);
        // Exactly eleven rows means the page that arrived while paused was applied once after
        // resuming.
        waitFor("the next page", () -> again.getCount() == 11);
    }

    @Test
    public void leavingAScreenWhileItsLookupRunsDropsTheResult() {
        MainLayoutActivity main = start();
        CountDownLatch held = holdBackgroundTasks();
        searchByRenavam(main, "987654321");
        // Each lookup is held, the screen is left with Back, and only then is the lookup released.
        // This is done in turn for the Renavam search, LI11 and LI13.
        leaveWhileRunning(main, held);

        drawer(main, R.id.left_menu_list_cadastrar, "Indicação de Condutor");
        View v = screen(main).getView();
        ((CheckBox) v.findViewById(R.id.checkBoxCiente)).setChecked(true);
        v.findViewById(R.id.btnAvançar).performClick();
        v = waitForScreen(main, CadIndCondPesquisaInfracaoFragment.class);
        type(main, R.id.txtPlaca, "ABC1234");
        type(main, R.id.txtAit, "1D001234-5");
        held = holdBackgroundTasks();
        v.findViewById(R.id.btnAvançar).performClick();
        leaveWhileRunning(main, held);

        v = toDriverScreen(main, "ABC1234", "1D001234-5");
        type(main, R.id.txtCnh, "1234567890");
        pickDate(v, R.id.txtData, 2015, 5, 10);
        ((Spinner) v.findViewById(R.id.spinnerUf)).setSelection(1);
        held = holdBackgroundTasks();
        v.findViewById(R.id.btnAvancar).performClick();
        leaveWhileRunning(main, held);
        // Ends on the infraction screen: Back from the driver screen went there, and the late LI13
        // result did not open the next screen.
        assertEquals(CadIndCondPesquisaInfracaoFragment.class, screen(main).getClass());
    }

    // ---- steps

    /** Drawer "pesquisa" -> the search screen, a Renavam typed and Pesquisar tapped; returns the search screen. */
    private View searchByRenavam(MainLayoutActivity main, String renavam) {
        drawer(main, R.id.left_menu_list, "Indicação de Condutor");
        View v = waitForScreen(main, PesquisaIndicacaoCondutorFragment.class);
        type(main, R.id.txtRenavam, renavam);
        v.findViewById(R.id.btnPesquisar).performClick();
        return v;
    }

    /** On the driver screen: the national CNH of the stand-in's driver, its date and UF SP, then Avançar (LI13). */
    private static void avancarWithTheSpDriver(MainLayoutActivity main, View v) {
        type(main, R.id.txtCnh, "1234567890");
        pickDate(v, R.id.txtData, 2015, 5, 10);
        Spinner uf = v.findViewById(R.id.spinnerUf);
        for (int i = 0; i < uf.getCount(); i++) {
            if (uf.getItemAtPosition(i).toString().startsWith("SP")) {
                uf.setSelection(i);
            }
        }
        v.findViewById(R.id.btnAvancar).performClick();
    }

    /** Drawer "novo" -> acknowledgement -> LI11 for the fine -> the driver screen. */
    private View toDriverScreen(MainLayoutActivity main, String placa, String ait) {
        drawer(main, R.id.left_menu_list_cadastrar, "Indicação de Condutor");
        View v = screen(main).getView();
        ((CheckBox) v.findViewById(R.id.checkBoxCiente)).setChecked(true);
        v.findViewById(R.id.btnAvançar).performClick();
        v = waitForScreen(main, CadIndCondPesquisaInfracaoFragment.class);
        type(main, R.id.txtPlaca, placa);
        type(main, R.id.txtAit, ait);
        v.findViewById(R.id.btnAvançar).performClick();
        return waitForScreen(main, CadIndCondPesquisaCondutorFragment.class);
    }

    /** Concluir -> Sim: LI12 and the upload, then the protocol screen and its PDF; returns the protocol. */
    private String file(MainLayoutActivity main, View anexar) {
        anexar.findViewById(R.id.btnAvancar).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        View v = waitForScreen(main, CadIndCondProtocoloFragment.class);
        String shown = text(main, R.id.protocoloNumero);
        assertTrue(shown, shown.matches("Protocolo Nº \\d{4}\\.\\d{10}"));
        v.findViewById(R.id.btnBaixarProtocolo).performClick();
        assertViewed(main, "application/pdf");
        return shown.substring("Protocolo Nº ".length()).replace(".", "");
    }

    /** A row of the list, scrolled to and laid out. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the list, and 500 ms of main-looper time lets the list lay out
        // before the child is read.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // ListView children are counted from the first visible row, so the position is turned into
        // a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits for the viewer's ACTION_VIEW intent on a file of the app's provider. */
    private static void assertViewed(Activity activity, String type) {
        Intent view = waitForViewer(activity);
        // The file must be shared through the app's content provider authority, not through a
        // plain file Uri.
        assertEquals("br.gov.sp.der.mobile.provider", view.getData().getAuthority());
        assertEquals(type, view.getType());
    }

    /** Taps the view that opens a date picker and sets the date (month 1-12). */
    private static void pickDate(View root, int id, int year, int month, int day) {
        root.findViewById(id).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 1 is subtracted: pickDate(v, id, 2030, 3, 1) sets month
        // index 2, which LI12 sends as 20300301.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Back while the screen's lookup is held back, then its result arrives after the screen has gone. */
    private static void leaveWhileRunning(MainLayoutActivity main, CountDownLatch held) {
        main.onBackPressed();
        // Two seconds of main-looper time let the Back navigation finish before the held lookup is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        held.countDown();
        afterBackgroundTasks();
    }

    /** Holds back the AsyncTasks started from now on (they run one after another) until the latch is released. */
    private static CountDownLatch holdBackgroundTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        // Tasks run one at a time on the default executor, so this task, blocked on the latch,
        // holds back every task started after it. If it is interrupted it keeps the interrupt flag
        // and lets the queue go on.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return latch;
    }

    /** Waits until the AsyncTasks started so far have run and their results have been handed to the screens. */
    private static void afterBackgroundTasks() {
        // Queued after every earlier task, this marker reaches FINISHED only after its own
        // post-execute step on the main thread, which comes after those of the earlier tasks.
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        waitFor("the background tasks", () -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The base URL of a port of this machine where nothing listens: the server is out of reach. */
    private static String unreachable() throws IOException {
        // Port 0 asks the system for a free port, and the socket closes on return, so that port is
        // left with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + DerStubServer.BASE;
        }
    }
}
