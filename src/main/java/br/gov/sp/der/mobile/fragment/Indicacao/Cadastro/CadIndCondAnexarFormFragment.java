/*
 * Lets the user attach up to ten photos, from the camera or the gallery, and then submits them.
 * Each photo fills one of ten ImageView slots. localArquivoFotoList holds the file or Uri path for
 * each slot, and imgBase64List holds the JPEG Base64 text at the same index. Tapping a slot goes
 * through alertImage to a replace/delete menu or to a camera/gallery chooser. The picture comes
 * back in onActivityResult and is decoded by carregaImagem or loadImageFromGallery, which show it,
 * encode it and reveal the next slot. The fields clicked, selectedImage and fotoSubstituida carry
 * the slot across each startActivityForResult round trip. After the user confirms,
 * EnviarImgGerarIndcondWorker sends a fixed-width command built from the two value objects
 * received as arguments. It parses the fixed-width reply, uploads the Base64 list under the
 * returned protocol and then opens the protocol screen.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Cadastro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuImagemItem;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MFLI11VO;
import br.gov.sp.der.mobile.model.MFLI12VO;
import br.gov.sp.der.mobile.model.MFLI13VO;
import br.gov.sp.der.mobile.model.MFLI16VO;
import br.gov.sp.der.mobile.model.MenuImagem;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.IUtilInterface;
import br.gov.sp.der.mobile.util.MyImageUtil;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Implements the menu callback onClick(int), which receives the index of the chosen menu row, and
 * onEnd(int), which excluirImagem calls from a background thread to finish a deletion.
 */
public class CadIndCondAnexarFormFragment extends BaseFragment implements MenuImagemItem.IMenuImageItem, IUtilInterface {
    /**
     * Worker for the current submission; confirmMessage creates a new one each time the user
     * confirms.
     */
    private EnviarImgGerarIndcondWorker task;
    private MFLI11VO mFLI11VO;
    private MFLI13VO mFLI13VO;
    private MFLI16VO mFLI16VO;
    private MFLI12VO mFLI12VO;
    /**
     * The ten slot views in display order. A view's index here is the slot index used in
     * localArquivoFotoList and imgBase64List. It is replaced by an empty list after a successful
     * submission.
     */
    List<ImageView> imgViewList = new ArrayList<>();
    private ProgressBar progressBar;

    private ConstraintLayout fotosBloco2;
    private ConstraintLayout fotosBloco3;

    private View instance;
    private ImageView foto1;
    private ImageView foto2;
    private ImageView foto3;
    private ImageView foto4;
    private ImageView foto5;
    private ImageView foto6;
    private ImageView foto7;
    private ImageView foto8;
    private ImageView foto9;
    private ImageView foto10;

    private Button btnVoltar;
    private Button btnAvancar;

    /**
     * Path per filled slot: an app-specific camera file or a gallery Uri path. New entries are
     * appended, so the list stays contiguous from slot 0.
     */
    private List<String> localArquivoFotoList = new ArrayList<>();
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int TIRA_FOTO = 123;
    private static final int GALLERY_PHOTO = 300;

    /**
     * JPEG (quality 85) Base64 text per slot, kept index-aligned with localArquivoFotoList. This
     * list is what gets uploaded, and it is what onEnd repaints slots from.
     */
    private List<String> imgBase64List = new ArrayList<>();

    AlertDialog alertDialog;
    AlertDialog alertDialogProgress;
    private AlertDialog alertDialogCamera;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSAO_CAMERA = 2;

    /**
     * Slot of the pending camera capture, read back when its result arrives.
     */
    private int selectedImage = 0;

    /**
     * The path the pending camera capture took the place of, or null when it appended one.
     */
    private String fotoSubstituida;

    /**
     * Last slot the user acted on; the menu callbacks, the gallery result and a permission grant
     * all read it.
     */
    public int clicked = 0;

    /**
     * Text of the rationale dialog shown by concederPermissaoCamera.
     */
    private final String avisoConcederCamera = "Para baixar o protocolo é necessário conceder permissão para gravar o arquivo\n\nSe a permissão não for concedida o protocolo não poderá ser baixado e consequentemente a indicação de condutor não poderá ser efetivada!";

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_cad_ind_cond_anexar_form, container, false);

        Bundle args = getArguments();

        // Both value objects must be present in the arguments. They are passed back on
        // actionVoltar and feed the fields of the submission command.
        mFLI11VO = (MFLI11VO) args.getSerializable("mFLI11VO");
        mFLI13VO = (MFLI13VO) args.getSerializable("mFLI13VO");

        fotosBloco2 = instance.findViewById(R.id.fotos_bloco2);
        fotosBloco3 = instance.findViewById(R.id.fotos_bloco3);

        progressBar = instance.findViewById(R.id.progressBar);

        // Each slot listener passes its zero-based index, so foto1 is slot 0 and foto10 is slot 9.
        foto1 = instance.findViewById(R.id.foto1);
        foto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(0);
            }
        });

        foto2 = instance.findViewById(R.id.foto2);
        foto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(1);
            }
        });

        foto3 = instance.findViewById(R.id.foto3);
        foto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(2);
            }
        });

        foto4 = instance.findViewById(R.id.foto4);
        foto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(3);
            }
        });

        foto5 = instance.findViewById(R.id.foto5);
        foto5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(4);
            }
        });

        foto6 = instance.findViewById(R.id.foto6);
        foto6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(5);
            }
        });

        foto7 = instance.findViewById(R.id.foto7);
        foto7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(6);
            }
        });

        foto8 = instance.findViewById(R.id.foto8);
        foto8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(7);
            }
        });

        foto9 = instance.findViewById(R.id.foto9);
        foto9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(8);
            }
        });

        foto10 = instance.findViewById(R.id.foto10);
        foto10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage(9);
            }
        });

        // This insertion order fixes the slot index used by both parallel lists.
        imgViewList.add(foto1);
        imgViewList.add(foto2);
        imgViewList.add(foto3);
        imgViewList.add(foto4);
        imgViewList.add(foto5);
        imgViewList.add(foto6);
        imgViewList.add(foto7);
        imgViewList.add(foto8);
        imgViewList.add(foto9);
        imgViewList.add(foto10);

        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionVoltar();
            }
        });

        btnAvancar = instance.findViewById(R.id.btnAvancar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionConcluir();
            }
        });

        // Asks for camera permission as soon as the view exists, before any slot is tapped.
        concederPermissaoCamera();

        return instance;
    }

    /**
     * Uses localArquivoFotoList.get as a probe. When a path exists at the position, it shows the
     * Substituir/Excluir/Voltar menu, whose choice comes back through onClick(int). When get
     * throws, it opens the camera/gallery chooser instead. With two photos stored, tapping slot 2
     * throws and opens the chooser.
     */
    private void alertImage(int position){
        clicked = position;
        try {
            // throws when there is no photo at this position yet
            localArquivoFotoList.get(position);
            View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_image, null);

            // The row order matters: onClick(int) treats 0 as replace, 1 as delete and anything
            // else as back.
            List<MenuImagem> menu = new ArrayList<>();
            menu.add(new MenuImagem("Substituir", R.drawable.replace));
            menu.add(new MenuImagem("Excluir", R.drawable.trash));
            menu.add(new MenuImagem("Voltar", R.drawable.back));

            RecyclerView recycler = promptsView.findViewById(R.id.recycler_menu_image);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recycler.setLayoutManager(layoutManager);
            MenuImagemItem menuAdapter = new MenuImagemItem(menu, this);
            recycler.setAdapter(menuAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(promptsView);
            alertDialog = builder.create();
            alertDialog.show();
        }catch (Exception e){
            showAlertSelectedImage(clicked);
        }

    }

    /**
     * The icon and the label of each option do the same thing. The dialog is kept in
     * alertDialogCamera so that abrirCamera and openGalery can dismiss it.
     */
    private void showAlertSelectedImage(int position){
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.inserir_imagem_layout, null);

        ImageView imgCamera = promptsView.findViewById(R.id.imgCamera);
        TextView txtCamera = promptsView.findViewById(R.id.txtCamera);

        ImageView imgGaleria = promptsView.findViewById(R.id.imgGaleria);
        TextView txtGaleria = promptsView.findViewById(R.id.txtGaleria);

        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirCamera(position);
            }
        });

        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirCamera(position);
            }
        });

        imgGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalery(position);
            }
        });

        txtGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalery(position);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(promptsView);
        alertDialogCamera = builder.create();
        alertDialogCamera.show();
    }

    /**
     * Stores the slot in clicked because the gallery result is routed by clicked, not
     * selectedImage. Nothing is reserved in the lists before the picker opens, so a cancelled pick
     * needs no undo.
     */
    private void openGalery(int position) {
        clicked = position;
        alertDialogCamera.dismiss();

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecionar Imagem"), GALLERY_PHOTO);
    }

    /**
     * Goes back by pushing a new CadIndCondBaixarFormFragment with the same two value objects. The
     * photos held here are not passed along.
     */
    private void actionVoltar() {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        FragmentContainer container = (FragmentContainer) getActivity();
        Context context = (Context) container;

        Bundle params = new Bundle();
        params.putSerializable("mFLI11VO", mFLI11VO);
        params.putSerializable("mFLI13VO", mFLI13VO);

        CadIndCondBaixarFormFragment fragment = new CadIndCondBaixarFormFragment();
        fragment.setArguments(params);

        container.pushFragment(fragment);
    }

    /**
     * When the slot already has a path, it asks for confirmation before the camera opens;
     * otherwise it opens the camera directly.
     */
    private void actionFotografar(int position) {
        FragmentContainer container = (FragmentContainer) getActivity();
        Context context = (Context) container;

        if (localArquivoFotoList != null && localArquivoFotoList.size() > position )
            confirmMessageSubstituirFoto(context, position, "Aviso", "Deseja substituir esta foto?");
        else
            abrirCamera(position);
    }

    /**
     * Has three outcomes. If permission is denied, it shows a rationale or makes a system request
     * on API 23+; a later grant re-enters here through onRequestPermissionsResult with clicked. If
     * the device reports no camera feature, it alerts. Otherwise it reserves a path in the slot
     * and launches the capture intent.
     */
    private void abrirCamera(int position) {
        if (alertDialogCamera != null) alertDialogCamera.dismiss();
        FragmentContainer container = (FragmentContainer) getActivity();
        Context context = (Context) container;
        clicked = position;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                alertMessagePermissao(context, "Aviso", "Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for concedida não será possível fotografar e consequentemente a indicação de condutor não poderá ser efetivada!");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
        } else {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // The file goes under the app's external Pictures directory and is named with the
                // current millisecond time.
                String nomeArquivo = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + System.currentTimeMillis() + ".jpg";
                // set() replaces the path of an existing slot and returns it, kept in case no
                // picture comes. When the slot index is past the end, set() throws and the path
                // is appended at the end of the list instead.
                fotoSubstituida = null;
                try {
                    // An append lands at index size(), which matches position when the tapped slot
                    // is the first empty one.
                    fotoSubstituida = localArquivoFotoList.set(position,nomeArquivo);
                } catch (Exception e){
                    localArquivoFotoList.add(nomeArquivo);
                }

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                // resolveActivity returns null when no app can handle the capture; in that case
                // the reservation is undone below.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    Uri uri;
                    // API 21 and below take a plain file Uri. Newer versions need a FileProvider
                    // content Uri, and the authority string must match the FileProvider the app
                    // declares.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                        uri = Uri.fromFile(new File(nomeArquivo));
                    else
                        uri = FileProvider.getUriForFile(context, "br.gov.sp.der.mobile.provider", new File(nomeArquivo));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Remembered so that onActivityResult decodes into the same slot the path was
                    // reserved for.
                    selectedImage = position;
                    startActivityForResult(intent, TIRA_FOTO);
                } else {
                    restauraArquivoFoto(position, fotoSubstituida);
                    alertMessage(context, "Aviso", "Não foi possível abrir a câmera!");
                }
            } else {
                alertMessage(context, "Aviso", "Não foi possível detectar a câmera!");
            }
        }
    }

    /**
     * Undoes the path a capture or gallery load recorded for the slot: the path it replaced goes
     * back, or the one it appended is removed.
     */
    private void restauraArquivoFoto(int position, String substituida) {
        // Example: slot 1 held a.jpg and a capture set b.jpg, so substituida is a.jpg and it goes
        // back. For an append to index 2, substituida is null and remove(2) drops it; the int
        // argument selects the by-index remove.
        if (substituida != null)
            localArquivoFotoList.set(position, substituida);
        else
            localArquivoFotoList.remove(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TIRA_FOTO) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().getIntent().getIntExtra("position", localArquivoFotoList.size()-1);
                carregaImagem(selectedImage);
            } else {
                // On cancel the slot gets back the path it held, or the appended entry is removed.
                restauraArquivoFoto(selectedImage, fotoSubstituida);
            }
        }

        // A cancelled pick or a missing data Intent does nothing here.
        if (requestCode == GALLERY_PHOTO && resultCode == Activity.RESULT_OK && null != data)
            loadImageFromGallery(clicked, data);
    }

    /**
     * Accepts only jpg, jpeg or png as reported by MyImageUtil.getMimeType. It records the Uri
     * path in the slot, decodes the stream at half size without rotation, shows it, stores its
     * Base64 at the same index and reveals the next slot. Any failure after recording undoes the
     * path.
     */
    private void loadImageFromGallery(int position, Intent data){
        Bitmap myBitmap = null;
        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;
        // Set once the picked path is in the slot, with the path it replaced there (null when it
        // was appended), so that a failed decode can undo it.
        boolean gravado = false;
        String substituida = null;

        try {
            Uri imageUri = data.getData();
            // The result is compared case-insensitively with extension-style strings; a null
            // result ends in the NullPointerException branch.
            String mimeType = MyImageUtil.getMimeType(getActivity(), imageUri);
            boolean formatoImagemValido = false;

            if (mimeType.equalsIgnoreCase("jpg") || mimeType.equalsIgnoreCase("jpeg") || mimeType.equalsIgnoreCase("png"))
                formatoImagemValido = true;

            if (formatoImagemValido) {
                inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                try{
                    // Stores the Uri's path, not a file path. It is only kept for bookkeeping and
                    // the view tag; the pixels come from inputStream.
                    substituida = localArquivoFotoList.set(position,data.getData().getPath());
                }catch (Exception e){
                    localArquivoFotoList.add(data.getData().getPath());
                }
                gravado = true;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each side. A 4000x3000 image decodes to 2000x1500, which
                // at RGB_565's 2 bytes per pixel is 6,000,000 bytes.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;

                myBitmap = BitmapFactory.decodeStream(inputStream, null, options);

                Matrix matrix = new Matrix();

                // The identity matrix copies the bitmap with filtering and no rotation, unlike the
                // 90-degree turn in carregaImagem.
                myBitmap = Bitmap.createBitmap(
                        myBitmap,
                        0,
                        0,
                        myBitmap.getWidth(),
                        myBitmap.getHeight(),
                        matrix,
                        true
                );

                imgViewList.get(position).setImageBitmap(myBitmap);
                imgViewList.get(position).setTag(localArquivoFotoList.get(position));

                bos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);

                try{
                    // Uses the same set-or-append pattern as the path list, so the Base64 entry
                    // lands at the same index as its path.
                    imgBase64List.set(position,Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e){
                    imgBase64List.add(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                }

                // Reveals the next empty slot; slot 9 has no successor.
                if (position < imgViewList.size() - 1)
                    imgViewList.get(position + 1).setVisibility(View.VISIBLE);

                // Filling slot 3 (the fourth) shows fotosBloco2, and filling slot 7 (the eighth)
                // shows fotosBloco3.
                if (position == 3)
                    fotosBloco2.setVisibility(View.VISIBLE);

                if (position == 7)
                    fotosBloco3.setVisibility(View.VISIBLE);
            } else AlertUtil.showAlert(getActivity(), "ERRO", "Formato inválido.\nSelecione uma imagem JPG.");
        } catch (OutOfMemoryError | NullPointerException e) {
            // gravado keeps a failure before the path was stored, such as failing to open the
            // stream, from removing some other slot's entry.
            if (gravado) restauraArquivoFoto(position, substituida);
            AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
        } catch (Exception e) {
            if (gravado) restauraArquivoFoto(position, substituida);
            AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto! " + e);
        } finally {
            // Both streams are closed on every path out, success or failure.
            if (bos != null) {
                try { bos.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Decodes the camera file at the slot's stored path at half size and rotates it 90 degrees. It
     * shows the result, stores its Base64 at the same index and reveals the next slot. If the
     * decode fails, it undoes the path with fotoSubstituida.
     */
    public void carregaImagem(int position) {
        String nomeArquivo;
        Bitmap myBitmap = null;
        ByteArrayOutputStream bos = null;


        // Does nothing when no path is stored at all.
        if (localArquivoFotoList != null && localArquivoFotoList.size() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            Matrix matrix = new Matrix();
            // The rotation swaps the sides: a 2000x1500 decode becomes 1500x2000.
            matrix.postRotate(90);

            if (imgBase64List == null) {
                imgBase64List = new ArrayList<>();
            }

            try {
                nomeArquivo = this.localArquivoFotoList.get(position);
                // decodeFile returns null when the camera left no readable file; getWidth then
                // throws the NullPointerException caught below.
                myBitmap = BitmapFactory.decodeFile(nomeArquivo, options);

                myBitmap = Bitmap.createBitmap(
                        myBitmap,
                        0,
                        0,
                        myBitmap.getWidth(),
                        myBitmap.getHeight(),
                        matrix,
                        true
                );

                imgViewList.get(position).setImageBitmap(myBitmap);
                imgViewList.get(position).setTag(nomeArquivo);

                bos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);

                try{
                    imgBase64List.set(position,Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e){
                    imgBase64List.add(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                }

                // From here position is the next slot. The reveal checks therefore fire one slot
                // earlier than in loadImageFromGallery: filling slot 2 makes position 3 and shows
                // fotosBloco2.
                position++;
                imgViewList.get(position-1).setScaleType(ImageView.ScaleType.FIT_XY);

                if(position < imgViewList.size())
                    imgViewList.get(position).setVisibility(View.VISIBLE);

                if(position == 3)
                    fotosBloco2.setVisibility(View.VISIBLE);

                if(position == 7)
                    fotosBloco3.setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError | NullPointerException e) {
                // Only OutOfMemoryError and NullPointerException are caught here; any other
                // exception reaches onActivityResult's caller.
                restauraArquivoFoto(position, fotoSubstituida);
                alertMessage(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Requires at least one stored path. The confirmation dialog starts the upload worker when the
     * user answers Sim.
     */
    private void actionConcluir() {
        FragmentContainer container = (FragmentContainer) getActivity();
        Context context = (Context) container;

        if(localArquivoFotoList == null || localArquivoFotoList.size() == 0)
            alertMessage(context, "Aviso", "Por favor, fotografe os documentos exigidos em ordem conforme orientação em tela antes de prosseguir!");
        else
            confirmMessage(context, "Atenção", "Confirma que os documentos anexados estão corretos?\n\nCaso não esteja, clique em NÃO para corrigir!");
    }

    /**
     * Requests made with ActivityCompat.requestPermissions report to the activity. The rationale
     * dialog's OK uses the fragment's requestPermissions, whose result reaches
     * onRequestPermissionsResult here.
     */
    private void concederPermissaoCamera(){
        FragmentContainer container = (FragmentContainer) getActivity();
        Context context = (Context) container;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                alertMessagePermissaoCamera(context, "Aviso", avisoConcederCamera);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
            }
        }
    }

    private void alertMessagePermissaoCamera(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fragment-level requestPermissions exists only from API 23, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
            }
        });
        builder.show();
    }

    @Override
    public void onClick(int element) {
        switch (element) {
            case 0:
                showAlertSelectedImage(clicked);
                break;

            case 1:
                new AlertDialog.Builder( getActivity() )
                        .setTitle( "Excluir" )
                        .setMessage( "Deseja realmente excluir a imagem?" )
                        .setPositiveButton( "Sim", new DialogInterface.OnClickListener()	{
                            @Override
                            public void onClick( DialogInterface dialog, int which )	{
                                excluirImagem(clicked);
                            }
                        } )
                        .setNegativeButton( "Não", null )
                        .create()
                        .show();
                break;

            default:
                alertDialog.dismiss();
                break;
        }
        alertDialog.dismiss();
    }

    /**
     * The background thread only calls onEnd, which posts all list and view changes back to the UI
     * thread, so the lists are edited on the main thread. The progress bar stays visible until
     * onEnd hides it.
     */
    private void excluirImagem(final int position){
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onEnd(position);
                }
            }).start();
        }catch (Exception e){
            alertMessage(getActivity(), "Erro", "Não foi possível excluir a imagem.");
        }
    }

    @Override
    public void onEnd(int pos) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (int c = 0 ; c< imgViewList.size() ; c++){
                    imgViewList.get(c).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera));
                    // The size check runs before the removal below. Slot 0 is never hidden.
                    if (localArquivoFotoList.size() > 0 && c > 0)
                        imgViewList.get(c).setVisibility(View.INVISIBLE);
                }
                localArquivoFotoList.remove(pos);
                imgBase64List.remove(pos);

                for (int c = 0 ; c< localArquivoFotoList.size() ; c++){
                    imgViewList.get(c).setVisibility(View.VISIBLE);
                    // Repaints from the stored JPEG rather than the file, so camera photos keep
                    // the 90-degree rotation they were shown with.
                    imgViewList.get(c).setImageBitmap(getBitmapFromBase64(imgBase64List.get(c)));
                }
                // After a removal the size is at most 9, so this index is always inside the
                // ten-view list.
                imgViewList.get(localArquivoFotoList.size()).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private Bitmap getBitmapFromBase64(String base64) {
        // Entries are encoded with NO_WRAP; the DEFAULT decoder also accepts unwrapped input.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Plain informational dialog whose OK button only closes it.
     */
    public void alertMessage(Context c, String titulo, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.setTitle(titulo);
        alert.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();
    }

    /**
     * Shown by abrirCamera when a rationale is due. Its OK requests through the fragment, so a
     * grant resumes abrirCamera for clicked.
     */
    private void alertMessagePermissao(Context c, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(title);
        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
            }
        });
        builder.show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Sim starts a new worker with 13 strings
     * whose order is doInBackground's index contract: 0 placa, 1 aiip, 2 cnh, 3 nome, 4 ufCnh, 5
     * to 12 the commandInter fields as listed.
     */
    private void confirmMessage(Context c, String titulo, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titulo);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        task = new EnviarImgGerarIndcondWorker();
                        task.execute(
                                mFLI11VO.getResponsePlaca()
                                ,mFLI11VO.getResponseAiip()
                                ,mFLI13VO.getResponseCnh()
                                ,mFLI13VO.getResponseNome()
                                ,mFLI13VO.getResponseUfCnh()
                                ,mFLI13VO.commandCnhInter
                                ,mFLI13VO.commandNomeInter
                                ,mFLI13VO.commandDataValidInter
                                ,mFLI13VO.commandLocalNascInter
                                ,mFLI13VO.commandCodPaisInter
                                ,mFLI13VO.commandDataExpInter
                                ,mFLI13VO.commandDataNascInter
                                ,mFLI13VO.commandCategoriaInter
                        );
                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sim removes the slot's path, which shifts later entries down, and then opens the camera for
     * the same index. Não leaves everything unchanged.
     */
    private void confirmMessageSubstituirFoto(Context c, final int posicao, String titulo, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titulo);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        localArquivoFotoList.remove(posicao);
                        abrirCamera(posicao);
                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    //PROCESSA O ENVIO DAS IMAGENS AO WEBSERVER
    class EnviarImgGerarIndcondWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds the command reply so that doInBackground can parse it.
         */
        JsonRespMF json = null;

        /**
         * Filled by doInBackground and shown by onPostExecute on failure. The title stays Erro
         * except when the reply carries its own error text, which sets Aviso.
         */
        String msg = "";
        String msgTitle = "Erro";

        public EnviarImgGerarIndcondWorker() {
        }

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater=LayoutInflater.from(getActivity());
            View view=inflater.inflate(R.layout.progress_dialog,null);
            alertDialogProgress = new AlertDialog.Builder(getActivity())
                    .setTitle("Aviso")
                    .setCancelable(false)
                    .setView(view).create();
            alertDialogProgress.show();

            btnAvancar.setEnabled(false);
            btnVoltar.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... mString) {
            RestService service = new RestService();
            boolean success = true;
            boolean successImg = true;

            String placa = "";
            String aiip = "";
            String cnh = "";
            String ufCnh = "";
            String nome = "";
            String commandCnhInter = "";
            String commandNomeInter = "";
            String commandDataValidInter = "";
            String commandLocalNascInter = "";
            String commandCodPaisInter = "";
            String commandDataExpInter = "";
            String commandDataNascInter = "";
            String commandCategoriaInter = "";

            // The layout depends on mString[4]. Any value other than IN fills cnh, ufCnh and nome,
            // each padded by MyStringUtil.postPad to widths 14, 2 and 30, and leaves the Inter
            // fields empty.
            if (!"IN".equals(mString[4])){
                placa = MyStringUtil.postPad(mString[0], 10, ' ');
                aiip = MyStringUtil.postPad(mString[1], 10, ' ');
                cnh = MyStringUtil.postPad(mString[2], 14, ' ');
                ufCnh = MyStringUtil.postPad(mString[4], 2, ' ');
                nome = MyStringUtil.postPad(mString[3], 30, ' ');
            } else {
                placa = MyStringUtil.postPad(mString[0], 10, ' ');
                aiip = MyStringUtil.postPad(mString[1], 10, ' ');
                commandCnhInter = MyStringUtil.postPad(mString[5], 14, ' ');
                // In the IN case ufCnh is the literal IN and cnh is 14 spaces. The Inter fields
                // carry the data: CNH and name padded to 14 and 30, local to 40, category to 10,
                // and the dates and country code passed unpadded.
                ufCnh = "IN";
                cnh = "              ";
                nome = MyStringUtil.postPad(mString[6], 30, ' ');
                commandDataValidInter = mString[7];
                commandLocalNascInter = MyStringUtil.postPad(mString[8], 40, ' ');
                commandCodPaisInter = mString[9];
                commandDataExpInter = mString[10];
                commandDataNascInter = mString[11];
                commandCategoriaInter = MyStringUtil.postPad(mString[12], 10, ' ');
            }

            mFLI12VO = new MFLI12VO(placa, aiip, cnh, ufCnh, nome, commandCnhInter
                    ,commandDataValidInter
                    ,commandLocalNascInter
                    ,commandCodPaisInter
                    ,commandDataExpInter
                    ,commandDataNascInter
                    ,commandCategoriaInter);

            try {
                json = service.sendToMainframe(mFLI12VO.toCommand());

                // A first two-character code of zero or less means success, and the fields are
                // then cut at fixed offsets, with the protocol at characters 56 to 69 (14
                // characters). A non-numeric code or a reply shorter than 84 characters throws and
                // lands in the Throwable branch with the generic message.
                if(Integer.parseInt(json.getResponse().substring(0, 2)) <= 0){
                    success = true;
                    mFLI12VO.setResponseRet(json.getResponse().substring(0, 2));
                    mFLI12VO.setResponseCode(json.getResponse().substring(2, 6));
                    mFLI12VO.setResponseIp(json.getResponse().substring(6,12));
                    mFLI12VO.setResponseUsuc(json.getResponse().substring(12,22));
                    mFLI12VO.setResponseDataC(json.getResponse().substring(22,30));
                    mFLI12VO.setResponseHoraC(json.getResponse().substring(30,36));
                    mFLI12VO.setResponsePlaca(json.getResponse().substring(36,46));
                    mFLI12VO.setResponseAit(json.getResponse().substring(46,56));
                    mFLI12VO.setResponseProtocolo(json.getResponse().substring(56,70));
                    mFLI12VO.setResponseDataProt(json.getResponse().substring(70,78));
                    mFLI12VO.setResponseHoraProt(json.getResponse().substring(78,84));
                } else {
                    success = false;
                    // The error layout is: code in 0 to 1, a second code in 2 to 5, the message in
                    // 6 to 78 (73 characters) and the rest from 79.
                    mFLI12VO.setErrorCod(json.getResponse().substring(0, 2));
                    mFLI12VO.setErrorCode(json.getResponse().substring(2, 6));
                    mFLI12VO.setErrorMens(json.getResponse().substring(6, 79));
                    mFLI12VO.setErrorUsuar(json.getResponse().substring(79));

                    // The trimmed server message is passed through acentuarPalavras before
                    // display, and the title becomes Aviso.
                    msg =  MyStringUtil.acentuarPalavras(mFLI12VO.getErrorMens().trim());
                    msgTitle = "Aviso";
                }

            } catch (ServiceException e) {
                msg = "Erro, não foi possível gerar a indicação de condutor.\n\nPor favor, tente novamente mais tarde.";
                e.printStackTrace();
                success = false;
            }catch (Throwable t){
                msg = "Erro, não foi possível gerar a indicação de condutor.\n\nPor favor, tente novamente mais tarde.";
                success = false;
            }


            // The upload runs only after the command succeeded, since it needs the protocol. The
            // protocol is split into its first 4 characters and the remainder: 14 characters give
            // 4 and 10.
            if(success){
                FragmentContainer container = (FragmentContainer) getActivity();
                Context context = (Context) container;
                try {
                    service.sendImagemIndicacaoCondutor(context
                            , placa
                            , aiip
                            , mFLI12VO.getResponseProtocolo().substring(0, 4)
                            , mFLI12VO.getResponseProtocolo().substring(4)
                            , imgBase64List
                            , commandCnhInter
                            , commandDataNascInter
                            , commandLocalNascInter
                            , commandCodPaisInter
                            , commandDataExpInter
                            , commandDataValidInter
                            , commandCategoriaInter);

                } catch (ServiceException e) {
                    msg = "Erro ao enviar a imagem!\n\nNão foi possível gerar a indicação de condutor.\n\nPor favor, tente novamente mais tarde.";
                    e.printStackTrace();
                    successImg = false;
                } catch (HttpClientErrorException e) {
                    msg = "Erro ao enviar a imagem!\n\nNão foi possível gerar a indicação de condutor.\n\nO arquivo está corrompido, por favor, tente novamente.";
                    successImg = false;
                }catch (Throwable t){
                    msg = "Erro ao enviar a imagem!\n\nNão foi possível gerar a indicação de condutor.\n\nPor favor, tente novamente mais tarde.";
                    successImg = false;
                }
            }

            return success && successImg;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Runs on the UI thread in both outcomes and restores the controls before deciding
            // where to go.
            progressBar.setVisibility(View.GONE);
            alertDialogProgress.dismiss();
            btnAvancar.setEnabled(true);
            btnVoltar.setEnabled(true);

            FragmentContainer container = (FragmentContainer) getActivity();
            Context context = (Context) container;

            if (success) {
                //TELA PROTOCOLO
                String protocoloImp = mFLI12VO.getResponseProtocolo().substring(0,4) + "." + mFLI12VO.getResponseProtocolo().substring(4) ;

                Bundle params = new Bundle();
                params.putString("protocolo", protocoloImp );
                params.putSerializable("mFLI11VO", mFLI11VO);
                params.putSerializable("mFLI13VO", mFLI13VO);
                params.putSerializable("mFLI12VO", mFLI12VO);

                // Starts new empty lists after a successful submission, so no paths or Base64 text
                // carry over. The slot views already shown are not cleared.
                localArquivoFotoList = new ArrayList<>();
                imgBase64List = new ArrayList<>();
                imgViewList = new ArrayList<>();

                CadIndCondProtocoloFragment fragment = new CadIndCondProtocoloFragment();
                fragment.setArguments(params);

                container.pushFragment(fragment);
            }else
                alertMessage(context, msgTitle, msg);
        }
    }

    /**
     * Resets the paths, hides both extra photo blocks, blanks every slot and hides all but foto1.
     */
    private void limparFotos(){
        localArquivoFotoList = new ArrayList<>();
        fotosBloco2.setVisibility(View.GONE);
        fotosBloco3.setVisibility(View.GONE);

        for (ImageView img : imgViewList){
            img.setImageBitmap(null);
            if(!img.equals(foto1))
                img.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSAO_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    abrirCamera(clicked);
                } else {
                    alertMessage(getActivity(), "Aviso", "É necessário conceder a permissão para poder fotografar.");
                }
                break;
        }
    }
}
