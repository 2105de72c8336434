/*
 * Checks navigation in MainLayoutActivity: the start screen's five-item menu, the drawer entries
 * for search and filing and the fragment each opens, and the home menu item. It also covers back
 * with its two-second exit rule, the dialogs opened by the start-screen items, and a fast
 * horizontal flick that opens the drawer. Each case drives the activity through AppTest's helpers
 * and asserts the fragment shown.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaInicialFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondInicialFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorFragment;
import br.gov.sp.der.mobile.fragment.InicialFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEInicialFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEFragment;
import br.gov.sp.der.mobile.fragment.PesquisaRecursoFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosInicialFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Pesquisa.PesquisaRecursosFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, drawer and back, start screen. */
public class NavigationTest extends AppTest {

    @Test
    public void splashOpensTheStartScreen() {
        MainLayoutActivity main = start();
        assertScreen(main, InicialFragment.class);
        RecyclerView list = main.findViewById(R.id.recycler_menu_inicial);
        assertEquals(5, list.getAdapter().getItemCount());
        assertShown(list, "Multa");
        assertShown(list, "Penalidade de Advertência");
    }

    /**
     * Entries are opened one after another without going back. Each row names the drawer list, the
     * label to pick, and the fragment expected. After home, opening Multa and pressing back
     * returns to the start screen. There, a first back leaves the activity running and a second
     * one soon after finishes it.
     */
    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturns() {
        MainLayoutActivity main = start();
        Object[][] entries = {
                {R.id.left_menu_list, "Defesas / Recursos", PesquisaRecursoFragment.class},
                {R.id.left_menu_list, "Defesa de Autuação", PesquisaDefesaFragment.class},
                {R.id.left_menu_list, "Indicação de Condutor", PesquisaIndicacaoCondutorFragment.class},
                {R.id.left_menu_list, "Multa", PesquisaMultaFragment.class},
                {R.id.left_menu_list, "Penalidade de Advertência", PesquisaPAEFragment.class},
                {R.id.left_menu_list_cadastrar, "Defesa de Autuação", CadDefesaInicialFragment.class},
                {R.id.left_menu_list_cadastrar, "Indicação de Condutor", CadIndCondInicialFragment.class},
                {R.id.left_menu_list_cadastrar, "Penalidade de Advertência", CadPAEInicialFragment.class},
        };
        for (Object[] entry : entries) {
            drawer(main, (Integer) entry[0], (String) entry[1]);
            assertScreen(main, (Class<?>) entry[2]);
        }
        shadowOf(main).clickMenuItem(R.id.action_home);
        assertScreen(main, InicialFragment.class);

        drawer(main, R.id.left_menu_list, "Multa");
        main.onBackPressed();
        assertScreen(main, InicialFragment.class);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue("a second back within 2 s exits", main.isFinishing());
    }

    /**
     * Idling 2100 ms, past the two-second window, makes the second back count as a first one
     * again, so the activity stays. The exit button finishes it regardless.
     */
    @Test
    public void backAtTheStartExitsOnlyWithinTwoSeconds() {
        MainLayoutActivity main = start();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.exit_button).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Each row gives a start-screen item index, the dialog button to press, and the fragment
     * expected. For the items checked here, the positive button leads to a search screen and the
     * negative button to a filing screen. The dialog must show Pesquisar before a button is
     * pressed.
     */
    @Test
    public void startScreenItemsOfferSearchAndFiling() {
        MainLayoutActivity main = start();
        Object[][] items = {
                {0, DialogInterface.BUTTON_POSITIVE, PesquisaMultaFragment.class},
                {2, DialogInterface.BUTTON_POSITIVE, PesquisaRecursosFragment.class},
                {2, DialogInterface.BUTTON_NEGATIVE, CadRecursosInicialFragment.class},
                {1, DialogInterface.BUTTON_NEGATIVE, CadDefesaInicialFragment.class},
                {3, DialogInterface.BUTTON_POSITIVE, PesquisaIndicacaoCondutorFragment.class},
                {4, DialogInterface.BUTTON_NEGATIVE, CadPAEInicialFragment.class},
        };
        for (Object[] item : items) {
            startScreenItem(main, (Integer) item[0]);
            assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pesquisar");
            dialogButton((Integer) item[1]);
            assertScreen(main, (Class<?>) item[2]);
        }
    }

    @Test
    public void aShortQuickFlickOverTheContentOpensTheDrawer() {
        MainLayoutActivity main = start();
        View content = main.findViewById(R.id.content_frame);
        View.OnTouchListener drag = shadowOf(content).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // 120 px in 80 ms: short of the 200 px that open it by distance, well above 500 px/s
        float[][] moves = {{MotionEvent.ACTION_DOWN, 0, 10}, {MotionEvent.ACTION_MOVE, 40, 70},
                {MotionEvent.ACTION_MOVE, 80, 130}, {MotionEvent.ACTION_UP, 80, 130}};
        for (float[] move : moves) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The
            // events go straight to the content's touch listener rather than through view
            // dispatch.
            drag.onTouch(content, MotionEvent.obtain(t, t + (long) move[1], (int) move[0], move[2], 300, 0));
        }
        // the drawer slides as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms advance the clock by one second, with the decor view drawn onto a
        // 10 by 10 canvas after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(frame);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_layout)).isDrawerOpen(main.findViewById(R.id.menu_frame)));
    }
}
