/*
 * Drives the fines (Multa) screens of MainLayoutActivity end to end under Robolectric. Each screen
 * test opens the Multa search through the drawer, types a Renavam, CPF or CNPJ, presses Pesquisar
 * and waits for the next fragment. It then checks the texts shown, how the lists page on scroll,
 * and what back, pause and resume do to requests still running. The waits, typing, screen lookup
 * and request counters used throughout are inherited from AppTest. A few tests call MyStringUtil,
 * Mask and RestService directly, off any screen.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.InicialFragment;
import br.gov.sp.der.mobile.fragment.Multas.ListMultaEmbarcadorCpfFragment;
import br.gov.sp.der.mobile.fragment.Multas.ListMultaEmbarcadorRenavamFragment;
import br.gov.sp.der.mobile.fragment.Multas.ListMultaRenavamFragment;
import br.gov.sp.der.mobile.fragment.Multas.MultaDetalheFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaRenavamResultadoFragment;
import br.gov.sp.der.mobile.model.PesquisaImagemMultaTO;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Fines by Renavam, Embarcador by Renavam, Embarcador by CPF/CNPJ, a fine's detail. */
public class MultasTest extends AppTest {

    /**
     * A Renavam typed without leading zeros shows on the result screen padded to eleven digits, so
     * 812345673 becomes 00812345673. The CTB list first shows 5 rows. A scroll to its end brings
     * the second page, for 9 rows in all. A further scroll shows the end-of-list text while the
     * count stays at 9, so no third page is added.
     */
    @Test
    public void renavamSearchOpensTheCtbListThatPagesOnScroll() {
        MainLayoutActivity main = renavamResult("812345673");
        View result = screen(main).getView();
        assertShown(result, "00812345673");
        assertShown(result, "DER4A21");
        result.findViewById(R.id.button_ctb).performClick();
        ListView list = list(main, ListMultaRenavamFragment.class, R.id.listMultas, 5);
        assertShown(list, "1E5010231");
        assertShown(list, "12/03/2024");
        assertShown(list, "R$ 130,16");

        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 9);
        scrollToEnd(list);
        assertShown(list, "1E4920016");
        assertShown(list, "CANCELADA");
        // The count is checked again only after the end text appears, so a third page that added
        // rows would show as more than 9.
        waitFor("the end of the list", () -> texts(main.getWindow().getDecorView()).contains("Nada a mais para exibir"));
        assertEquals(9, list.getCount());
    }

    /**
     * Passing the Renavam already padded to eleven digits reaches the result screen the same way.
     * The Embarcador list grows from 5 rows to 7 with its second page.
     */
    @Test
    public void embarcadorButtonOpensTheEmbarcadorListThatPagesOnScroll() {
        MainLayoutActivity main = renavamResult("00812345673");
        screen(main).getView().findViewById(R.id.button_embarcador).performClick();
        ListView list = list(main, ListMultaEmbarcadorRenavamFragment.class, R.id.listMultas, 5);
        assertShown(list, "2P0712345");
        assertShown(list, "R$ 255,06");

        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 7);
        scrollToEnd(list);
        assertShown(list, "2P0694410");
    }

    /**
     * Choosing CNPJ moves input to the CNPJ field, whose mask formats the fourteen typed digits as
     * 11.222.333/0001-81 while they are set. The list screen then shows the number without the
     * mask. Its first page of 5 rows becomes 6 after one scroll, after which EMB2B34 and 2P0710052
     * are both shown.
     */
    @Test
    public void cnpjSearchListsTheEmbarcadorFinesAndPagesOnScroll() {
        MainLayoutActivity main = multaScreen();
        View search = screen(main).getView();
        search.findViewById(R.id.radioCnpj).performClick();
        EditText cnpj = search.findViewById(R.id.txtCnpj);
        cnpj.setText("11222333000181");
        assertEquals("11.222.333/0001-81", cnpj.getText().toString());
        search.findViewById(R.id.btnPesquisar).performClick();
        ListView list = list(main, ListMultaEmbarcadorCpfFragment.class, R.id.listMultasEmbarcador, 5);
        assertShown(screen(main).getView(), "11222333000181");
        assertShown(list, "2P0712345");

        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 6);
        scrollToEnd(list);
        assertShown(list, "EMB2B34");
        assertShown(list, "2P0710052");
    }

    @Test
    public void aRowOpensTheDetailWithItsImageAndATapShowsIt() {
        MainLayoutActivity main = multaScreen();
        View search = screen(main).getView();
        search.findViewById(R.id.radioCpf).performClick();
        type(main, R.id.txtCpf, "52998224725");
        search.findViewById(R.id.btnPesquisar).performClick();
        ListView list = list(main, ListMultaEmbarcadorCpfFragment.class, R.id.listMultasEmbarcador, 2);
        assertShown(list, "2P0711890");
        // performItemClick calls the list's item listener directly with position 0 and id 0,
        // without dispatching a touch.
        list.performItemClick(list.getChildAt(0), 0, 0);

        View detail = waitForScreen(main, MultaDetalheFragment.class);
        for (String value : new String[]{"2P0711890", "DER4A21", "VOLVO/FH 540 6X4T", "SP 330", "152", "600", "LIMEIRA",
                "27/02/2024", "04:12", "6831", "231", "V", "Transitar com o veiculo com excesso de peso - PBT/PBTC (excesso de 820 kg)"}) {
            assertShown(detail, value);
        }
        ImageView image = detail.findViewById(R.id.imageView2);
        waitFor("the image", () -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(240, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.titulo_5).getVisibility());

        image.performClick();
        Intent view = waitForViewer(main);
        assertEquals("image/*", view.getType());
        assertNotNull(view.getData());
    }

    /**
     * This covers three outcomes that show no list. An unknown Renavam and a CPF with no
     * Embarcador records each end in the app's alert text. A Renavam with CTB fines only reaches
     * the result screen with the Embarcador button INVISIBLE rather than GONE, so it still takes
     * its space in the layout.
     */
    @Test
    public void whatIsNotFoundShowsTheAppsMessages() {
        MainLayoutActivity main = multaScreen();
        View search = screen(main).getView();
        type(main, R.id.txtRenavam, "12345678901");
        search.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("Nenhum registro encontrado para o Renavam informado", waitForAlertMessage());

        search.findViewById(R.id.radioCpf).performClick();
        type(main, R.id.txtCpf, "31844790215");
        search.findViewById(R.id.btnPesquisar).performClick();
        // Only the start of the message is compared, because the text goes on after these two
        // sentences.
        assertTrue(waitForAlertMessage().startsWith("Nenhum registro encontrado.\nEsta consulta exibe apenas registros de embarcador."));

        // a vehicle with CTB fines only: no Embarcador button
        search.findViewById(R.id.radioRenavam).performClick();
        type(main, R.id.txtRenavam, "1109876545");
        search.findViewById(R.id.btnPesquisar).performClick();
        View result = waitForScreen(main, PesquisaMultaRenavamResultadoFragment.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.button_ctb).getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.button_embarcador).getVisibility());
    }

    /**
     * The request counts of both endpoints are read before any press and compared at the end, so
     * the test fails if any refusal sent a request. The cases run in order: an empty Renavam, an
     * empty CPF, a CPF with a wrong last check digit (52998224724 against the valid 52998224725),
     * and a CNPJ off in its last digit (…182 against …181).
     */
    @Test
    public void emptyOrInvalidEntriesAreRefusedWithNoCall() {
        MainLayoutActivity main = multaScreen();
        View search = screen(main).getView();
        int calls = receivedCount("Multa/Renavam") + receivedCount("Multa/Embarcador");
        search.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("Digite o Renavam.", waitForAlertMessage());

        search.findViewById(R.id.radioCpf).performClick();
        search.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("Preencha corretamente o campo.", waitForAlertMessage());
        type(main, R.id.txtCpf, "52998224724");
        search.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("CPF inválido.", waitForAlertMessage());

        search.findViewById(R.id.radioCnpj).performClick();
        type(main, R.id.txtCnpj, "11222333000182");
        search.findViewById(R.id.btnPesquisar).performClick();
        assertEquals("CNPJ inválido.", waitForAlertMessage());
        assertEquals(calls, receivedCount("Multa/Renavam") + receivedCount("Multa/Embarcador"));
        assertScreen(main, PesquisaMultaFragment.class);
    }

    /**
     * Each check covers a valid number, a masked number unmasked first, a wrong check digit, one
     * digit repeated throughout, and a number one digit short, meaning 10 digits for CPF and 13
     * for CNPJ.
     */
    @Test
    public void cpfAndCnpjCheckDigits() {
        assertTrue(MyStringUtil.isCPF("52998224725"));
        assertTrue(MyStringUtil.isCPF(Mask.unmask("318.447.902-15")));
        assertFalse(MyStringUtil.isCPF("52998224715"));
        assertFalse(MyStringUtil.isCPF("11111111111"));
        assertFalse(MyStringUtil.isCPF("5299822472"));
        assertTrue(MyStringUtil.isCNPJ("11222333000181"));
        assertTrue(MyStringUtil.isCNPJ(Mask.unmask("60.415.814/0001-19")));
        assertFalse(MyStringUtil.isCNPJ("11222333000191"));
        assertFalse(MyStringUtil.isCNPJ("00000000000000"));
        assertFalse(MyStringUtil.isCNPJ("1122233300018"));
    }

    /**
     * The mask inserts separators as digits arrive and drops input beyond the pattern. 5299
     * becomes 529.9, fifteen digits are cut to the eleven that the fourteen-character pattern
     * holds, and nine digits stop at 529.982.247 with no trailing dash. unmask removes the dots,
     * slash, dash, parentheses and space in these inputs and keeps letters and digits.
     */
    @Test
    public void masksFormatAsTypedAndUnmaskStripsThem() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(Mask.insertGeneric("###.###.###-##", field));
        field.setText("5299");
        assertEquals("529.9", field.getText().toString());
        field.setText("529982247251234");
        assertEquals("529.982.247-25", field.getText().toString());
        field.setText("529982247");
        assertEquals("529.982.247", field.getText().toString());
        assertEquals("11222333000181", Mask.unmask("11.222.333/0001-81"));
        assertEquals("ABC1234", Mask.unmask("(ABC-1234) "));
    }

    /**
     * RestService is called directly with three requests that have no record behind them: an
     * unknown Renavam, a detail on base 99, and an image with infraction code 0000. Each must
     * throw ServiceException with the text Registro inexistente.
     */
    @Test
    public void restServiceTurnsA4xxMessageIntoTheServiceExceptionText() {
        RestService rest = new RestService();
        PesquisaMultaTO unknown = new PesquisaMultaTO();
        unknown.setRenavam("12345678901");
        PesquisaMultaDetalheTO wrongBase = new PesquisaMultaDetalheTO();
        wrongBase.setPlaca("DER4A21");
        wrongBase.setAit("1E5010231");
        wrongBase.setBase("99");
        PesquisaImagemMultaTO wrongCode = new PesquisaImagemMultaTO();
        wrongCode.setPlaca("DER4A21");
        wrongCode.setAit("1E5010231");
        wrongCode.setCodigoInfracao("0000");
        for (ThrowingCall call : new ThrowingCall[]{() -> rest.getMultasList(unknown), () -> rest.getMultaDetalhe(wrongBase),
                () -> rest.getImagemMulta(wrongCode)}) {
            try {
                call.run();
                // The catch takes only ServiceException, and fail() throws AssertionError, so a
                // call that returns normally still fails the test.
                fail("no ServiceException");
            } catch (ServiceException e) {
                assertEquals("Registro inexistente.", e.getMessage());
            }
        }
    }

    /**
     * The same pause-and-resume check runs on three lists. The CTB list, once read to its end,
     * falls back to its first 5 rows and pages to 9 again. The Embarcador list, paused right after
     * its second page was asked for, still reaches 7. The CNPJ list, read to its end at 6, is
     * again at 6 after a resume and one more scroll.
     */
    @Test
    public void listsPageOnAfterTheScreenPausesAndResumes() {
        // read to its end, paused and resumed: the rows go back to the first page and page on again
        MainLayoutActivity main = renavamResult("812345673");
        click(main, R.id.button_ctb);
        ListView ctb = readToTheEnd(main, list(main, ListMultaRenavamFragment.class, R.id.listMultas, 5), 9);
        pauseAndResume(main);
        assertEquals(5, ctb.getCount());
        scrollToEnd(ctb);
        waitFor("the second page again", () -> ctb.getCount() == 9);

        // paused while the second page loads
        main.onBackPressed();
        click(main, R.id.button_embarcador);
        ListView embarcador = list(main, ListMultaEmbarcadorRenavamFragment.class, R.id.listMultas, 5);
        scrollToEnd(embarcador);
        pauseAndResume(main);
        scrollToEnd(embarcador);
        waitFor("the second page", () -> embarcador.getCount() == 7);

        // A new activity started from the start screen carries the CNPJ case.
        MainLayoutActivity cnpj = multaScreen();
        click(cnpj, R.id.radioCnpj);
        type(cnpj, R.id.txtCnpj, "11222333000181");
        click(cnpj, R.id.btnPesquisar);
        ListView cpf = readToTheEnd(cnpj, list(cnpj, ListMultaEmbarcadorCpfFragment.class, R.id.listMultasEmbarcador, 5), 6);
        pauseAndResume(cnpj);
        scrollToEnd(cpf);
        waitFor("the second page again", () -> cpf.getCount() == 6);
    }

    /**
     * Each case starts a request and goes back before its reply is handled, then asserts that the
     * screen is still the one back led to. A late reply must not put its screen on top. Back from
     * a list lands on the screen that opened it, back from the result screen lands on the search
     * screen, and back from the search screen lands on the start screen.
     */
    @Test
    public void leavingAScreenWhileItsRequestRunsOpensNothingAfter() {
        // a row of each list tapped, then back before the fine's detail comes
        MainLayoutActivity main = renavamResult("812345673");
        click(main, R.id.button_ctb);
        tapFirstRowAndGoBack(main, list(main, ListMultaRenavamFragment.class, R.id.listMultas, 5));
        assertScreen(main, PesquisaMultaRenavamResultadoFragment.class);
        click(main, R.id.button_embarcador);
        tapFirstRowAndGoBack(main, list(main, ListMultaEmbarcadorRenavamFragment.class, R.id.listMultas, 5));
        assertScreen(main, PesquisaMultaRenavamResultadoFragment.class);
        // the Multas CTB button, then back before the list comes
        runAndGoBack(main, () -> press(main, R.id.button_ctb));
        assertScreen(main, PesquisaMultaFragment.class);
        // a CPF search, then back before its list comes
        click(main, R.id.radioCpf);
        type(main, R.id.txtCpf, "52998224725");
        runAndGoBack(main, () -> press(main, R.id.btnPesquisar));
        assertScreen(main, InicialFragment.class);

        MainLayoutActivity cpf = multaScreen();
        click(cpf, R.id.radioCpf);
        type(cpf, R.id.txtCpf, "52998224725");
        click(cpf, R.id.btnPesquisar);
        tapFirstRowAndGoBack(cpf, list(cpf, ListMultaEmbarcadorCpfFragment.class, R.id.listMultasEmbarcador, 2));
        assertScreen(cpf, PesquisaMultaFragment.class);
    }

    /**
     * The provider behind MediaStore.AUTHORITY is replaced only after the image has loaded. The
     * detail screen therefore gets its image normally, and only the tap on the image meets the
     * provider that stores nothing.
     */
    @Test
    public void anImageTheMediaStoreRefusesOpensNoViewer() {
        MainLayoutActivity main = multaScreen();
        click(main, R.id.radioCpf);
        type(main, R.id.txtCpf, "52998224725");
        click(main, R.id.btnPesquisar);
        ListView list = list(main, ListMultaEmbarcadorCpfFragment.class, R.id.listMultasEmbarcador, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ImageView image = waitForScreen(main, MultaDetalheFragment.class).findViewById(R.id.imageView2);
        waitFor("the image", () -> image.getDrawable() != null);
        // a full storage: the media store takes no new image
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullMediaStore());
        image.performClick();
        // idle() lets whatever the click posted run before the test checks that no activity was
        // started and the detail screen is still shown.
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertScreen(main, MultaDetalheFragment.class);
    }

    /** Scrolls a list that shows its first page to its end: rows in all, then the end-of-list message. */
    private static ListView readToTheEnd(MainLayoutActivity main, ListView list, int rows) {
        // rows is the total across both pages, so a page that is lost or loaded twice never
        // satisfies the wait.
        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == rows);
        scrollToEnd(list);
        waitFor("the end of the list", () -> texts(main.getWindow().getDecorView()).contains("Nada a mais para exibir"));
        return list;
    }

    /**
     * Row 0 is tapped through the item listener, which starts the detail request, and back follows
     * before the reply.
     */
    private static void tapFirstRowAndGoBack(MainLayoutActivity main, ListView list) {
        runAndGoBack(main, () -> list.performItemClick(list.getChildAt(0), 0, 0));
    }

    /** Clicks a view of the screen now shown and leaves what the click posts unrun, so a quick reply can't come before the back. */
    private static void press(MainLayoutActivity main, int id) {
        screen(main).getView().findViewById(id).performClick();
    }

    /** Does what starts a request, goes back at once, and waits until the request is done and its reply handled. */
    private static void runAndGoBack(MainLayoutActivity main, Runnable action) {
        // On Android, AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its
        // completed-task count can serve as the signal. The count is read before the action, and
        // the request is taken as done once the count rises above that value.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        action.run();
        main.onBackPressed();
        // executePendingTransactions applies the fragment pop from back at once, so the screen is
        // already gone when the background task finishes.
        main.getFragmentManager().executePendingTransactions();
        waitFor("the request", () -> tasks.getCompletedTaskCount() > done);
        // idle() then runs the reply handling that the finished task posted, so the caller's
        // screen assertion sees its effect, if there is one.
        idle();
    }

    /** A media store on a full storage: it inserts nothing. */
    public static class FullMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * A null Uri from insert is what the app gets when it tries to add the image.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * This interface lets an array hold calls that throw the checked ServiceException, which
     * Runnable's run cannot declare.
     */
    interface ThrowingCall {
        void run() throws ServiceException;
    }

    /**
     * Opens the Multa search screen from the start screen through the drawer and asserts it before
     * returning the activity.
     */
    private MainLayoutActivity multaScreen() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Multa");
        assertScreen(main, PesquisaMultaFragment.class);
        return main;
    }

    /** From the start: Multa, Renavam typed, Pesquisar, up to the result screen. */
    private MainLayoutActivity renavamResult(String renavam) {
        // The method returns once the result screen is shown, so callers can click its CTB or
        // Embarcador button at once.
        MainLayoutActivity main = multaScreen();
        View search = screen(main).getView();
        type(main, R.id.txtRenavam, renavam);
        search.findViewById(R.id.btnPesquisar).performClick();
        waitForScreen(main, PesquisaMultaRenavamResultadoFragment.class);
        return main;
    }

    /**
     * Waits for the screen and then for exactly rows rows, so callers pass the size of the first
     * page. A list that had already loaded a further page would not match.
     */
    private static ListView list(MainLayoutActivity main, Class<?> screen, int id, int rows) {
        ListView list = waitForScreen(main, screen).findViewById(id);
        waitFor(rows + " rows", () -> list.getCount() == rows);
        return list;
    }
}
