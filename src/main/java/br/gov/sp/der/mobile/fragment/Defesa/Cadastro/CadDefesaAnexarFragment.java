/*
 * Lets the user attach up to ten document images to a defence record and hands them,
 * Base64-encoded, to the presenter. Ten image slots share one index across three parallel lists:
 * imageViewList for the views, imageFiles for the source path, and imageBase64Files for the
 * encoded JPEG. Tapping a slot opens a replace/delete/back menu if the slot has a path, or a
 * camera/gallery chooser if it has none. Camera capture reserves the slot's path before launching
 * and undoes it if no picture comes back; a gallery pick records the path only after the stream
 * opens. The "clicked" field carries the chosen slot across dialogs, activity results and
 * permission callbacks.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Cadastro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaAnexarContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.CadDefesaAnexarPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuImagemItem;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MenuImagem;
import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.IUtilInterface;
import br.gov.sp.der.mobile.util.MyImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CadDefesaAnexarFragment extends BaseFragment implements  CadDefesaAnexarContract.view, MenuImagemItem.IMenuImageItem, IUtilInterface
{

    /**
     * Request code for the camera intent; onActivityResult tells a capture apart from a gallery
     * pick by this value.
     */
    private static final int CAPTURE_PHOTO = 200;
    /**
     * Request code for the gallery chooser; its result is handled only when it is RESULT_OK.
     */
    private static final int GALLERY_PHOTO = 300;
    /**
     * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSAO_CAMERA = 100;

    /**
     * Root view inflated in onCreateView; initViews looks up every child through it, so it must be
     * set first.
     */
    View instance;
    ProgressBar progressBar;

    CadDefesaAnexarPresenter presenter;
    /**
     * Record received in the arguments and forwarded unchanged to the presenter when the images
     * are sent.
     */
    WD10VO wd10VO;

    ImageView imgCamera1;
    ImageView imgCamera2;
    ImageView imgCamera3;
    ImageView imgCamera4;
    ImageView imgCamera5;
    ImageView imgCamera6;
    ImageView imgCamera7;
    ImageView imgCamera8;
    ImageView imgCamera9;
    ImageView imgCamera10;
    Button btnAvancar;
    Button btnVoltar;

    AlertDialog alertProgress;
    AlertDialog alertDialog;

    /**
     * Slot views in tap order: index 0 is imgCamera1 and index 9 is imgCamera10, matching the
     * indices passed to showImageOptions.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Source path per slot. A slot counts as filled when this list has an entry at its index, and
     * showImageOptions relies on that.
     */
    List<String> imageFiles = new ArrayList<>();
    /**
     * JPEG bytes of each loaded image as a single-line Base64 string, at the same index as
     * imageFiles. These strings are what gets sent, and they are also used to redraw the
     * thumbnails after a delete.
     */
    List<String> imageBase64Files = new ArrayList<>();
    /**
     * Slot the user last acted on. Read later by the menu handler, the gallery result and the
     * permission result, so each of those works on the slot that was tapped before the dialog or
     * activity opened.
     */
    int clicked = 0; //controle de selecao
    private AlertDialog alertDialogCamera;
    /**
     * Slot the camera was launched for. onActivityResult loads or rolls back this slot,
     * independently of later changes to clicked.
     */
    int selectedImage = 0;
    /**
     * Path the pending camera capture took the place of, or null when it appended one.
     */
    String replacedImage;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        instance = inflater.inflate(R.layout.fragment_cad_defesa_anexar, container,false);
        // Requires a "WD10VO" entry in the arguments; without one the cast yields null and that
        // null is what reaches the presenter later.
        wd10VO = (WD10VO) getArguments().getSerializable("WD10VO");

        presenter = new CadDefesaAnexarPresenter(this);

        return instance;
    }

    /**
     * Wires each of the ten views to its slot index and adds them to imageViewList in that order,
     * so list position equals slot number. Uses instance, so it can only run after onCreateView.
     */
    @Override public void initViews()
    {
        //Encontra as views
        progressBar = instance.findViewById(R.id.progressBar);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);

        imgCamera1 = instance.findViewById(R.id.imgCamera1);
        imageViewList.add(imgCamera1);
        imgCamera1.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
               showImageOptions(0);
            }
        });

        imgCamera2 = instance.findViewById(R.id.imgCamera2);
        imageViewList.add(imgCamera2);
        imgCamera2.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(1);
            }
        });

        imgCamera3 = instance.findViewById(R.id.imgCamera3);
        imageViewList.add(imgCamera3);
        imgCamera3.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(2);
            }
        });

        imgCamera4 = instance.findViewById(R.id.imgCamera4);
        imageViewList.add(imgCamera4);
        imgCamera4.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(3);
            }
        });

        imgCamera5 = instance.findViewById(R.id.imgCamera5);
        imageViewList.add(imgCamera5);
        imgCamera5.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(4);
            }
        });

        imgCamera6 = instance.findViewById(R.id.imgCamera6);
        imageViewList.add(imgCamera6);
        imgCamera6.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(5);
            }
        });

        imgCamera7 = instance.findViewById(R.id.imgCamera7);
        imageViewList.add(imgCamera7);
        imgCamera7.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(6);
            }
        });

        imgCamera8 = instance.findViewById(R.id.imgCamera8);
        imageViewList.add(imgCamera8);
        imgCamera8.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(7);
            }
        });

        imgCamera9 = instance.findViewById(R.id.imgCamera9);
        imageViewList.add(imgCamera9);
        imgCamera9.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(8);
            }
        });

        imgCamera10 = instance.findViewById(R.id.imgCamera10);
        imageViewList.add(imgCamera10);
        imgCamera10.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showImageOptions(9);
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                voltar();
            }
        });

        //Click avançar
        btnAvancar.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Sending needs at least one encoded image; the count alone is checked, so any
                // number from 1 to 10 passes.
                if(imageBase64Files.size() > 0)
                {
                    //Confirmar envio (imagem correta?)
                    AlertDialog alert = new AlertDialog
                            .Builder(getActivity())
                            .setTitle("Atenção")
                            .setMessage("Confirma que os documentos anexados estão corretos?\n\nCaso não esteja, clique em NÃO para corrigir!")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                            {
                                @Override public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    //Envia ao presenter
                                    presenter.sendToMainFrame(wd10VO, imageBase64Files);
                                }
                            })
                            .setNegativeButton("Não", null)
                            .create();
                    alert.show();
                }
                else
                {
                    AlertUtil.showAlert(getActivity(), "Aviso","Por favor, fotografe os documentos exigidos em ordem conforme orientação em tela antes de prosseguir!");
                }
            }
        });
    }

    private void voltar()
    {
        // The host activity must implement FragmentContainer, otherwise this cast throws
        // ClassCastException.
        BaseFragment.FragmentContainer container = (BaseFragment.FragmentContainer) getActivity();
        container.popPreviousFragment();
    }

    @Override public void showProgress(boolean show)
    {
        // The progress dialog is built once and reused by later calls. It cannot be cancelled, so
        // the user can only leave it when showProgress(false) is called.
        if(alertProgress == null)
        {
            View viewProgress = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
            alertProgress = new AlertDialog.Builder(getActivity()).setView(viewProgress).setCancelable(false).setTitle("Aviso").create();
        }

        if(show)
        {
            alertProgress.show();
            // Disabling the send button while the dialog is up stops a second submission of the
            // same images.
            btnAvancar.setEnabled(false);
        }
        else
        {
            alertProgress.dismiss();
            btnAvancar.setEnabled(true);
        }
    }

    /**
     * Passes the three result objects to the protocol screen under the keys "WD10VO", "WD11VO" and
     * "WD03".
     */
    @Override public void success(WD10VO wd10VO, WD11VO wd11VO, WD03 wd03)
    {
        //Segue próxima tela...
        BaseFragment.FragmentContainer container = (BaseFragment.FragmentContainer) getActivity();

        Bundle bundle = new Bundle();
        bundle.putSerializable("WD10VO",wd10VO);
        bundle.putSerializable("WD11VO",wd11VO);
        bundle.putSerializable("WD03",wd03);

        // All three lists are replaced with empty ones before leaving, so the attached images are
        // not kept in this fragment once the send has succeeded.
        imageFiles = new ArrayList<>();
        imageBase64Files = new ArrayList<>();
        imageViewList = new ArrayList<>();

        CadDefesaProtocoloFragment protocoloFragment = new CadDefesaProtocoloFragment();
        protocoloFragment.setArguments(bundle);

        container.pushFragment(protocoloFragment);
    }

    @Override public void showError(String title, String message)
    {
        AlertUtil.showAlert(getActivity(),title,message);
    }

    //--------------------------------------------------------- FUNÇÕES
    //Pega imagem do clique
    private void showImageOptions(int clicked)
    {
        // Stored before the dialog opens, because the menu's onClick and the camera/gallery
        // callbacks read this field rather than a parameter.
        this.clicked = clicked; //Afeta variavel global

        try
        {
            //Se não houver imagem nessa posição, cai no catch
            String imagePath = imageFiles.get(clicked);

            // Reached only when the slot has a path. The menu entries are ordered Replace (0),
            // Delete (1), Back (2), and onClick switches on that same order.
            View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.menu_image, null);
            List<MenuImagem> menuImagems = new ArrayList<>();
            menuImagems.add(new MenuImagem("Substituir", R.drawable.replace));
            menuImagems.add(new MenuImagem("Excluir", R.drawable.trash));
            menuImagems.add(new MenuImagem("Voltar", R.drawable.back));

            RecyclerView recyclerView = viewDialog.findViewById(R.id.recycler_menu_image);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            MenuImagemItem menuImagemItem = new MenuImagemItem(menuImagems, this);
            recyclerView.setAdapter(menuImagemItem);

            this.alertDialog = new AlertDialog.Builder(getActivity()).setView(viewDialog).create();
            this.alertDialog.show();
        }
        catch (Exception e)
        {
            //Tela de seleção de camera e galeria --------------
            showAlertSelectedImage(this.clicked);
        }
    }

    /**
     * Builds the camera/gallery chooser. The icon and the label of each option start the same
     * action, and each passes the slot captured as element.
     */
    private void showAlertSelectedImage(int element)
    {
        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.inserir_imagem_layout, null);
        ImageView mImageViewCamera = viewDialog.findViewById(R.id.imgCamera);
        TextView mTextCamera = viewDialog.findViewById(R.id.txtCamera);
        ImageView mImageViewGaleria = viewDialog.findViewById(R.id.imgGaleria);
        TextView mTextGaleria = viewDialog.findViewById(R.id.txtGaleria);

        mImageViewCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CadDefesaAnexarFragment.this.openCamera(element);
            }
        });

        mTextCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CadDefesaAnexarFragment.this.openCamera(element);
            }
        });

        mImageViewGaleria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CadDefesaAnexarFragment.this.openGalery(element);
            }
        });

        mTextGaleria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CadDefesaAnexarFragment.this.openGalery(element);
            }
        });

        // Kept in a field because openCamera and openGalery dismiss it once an option is chosen.
        this.alertDialogCamera =
                new AlertDialog.Builder(getActivity())
                        .setView(viewDialog)
                        .create();
        this.alertDialogCamera.show();
    }

    /**
     * No path is reserved here. The slot is written only in loadImageFromGallery, after a
     * RESULT_OK with data arrives, so a cancelled pick needs no rollback.
     */
    private void openGalery(int clicked)
    {
        this.clicked = clicked;
        this.alertDialogCamera.dismiss();

        Intent intent = new Intent();
        // The MIME filter only narrows what the picker offers. loadImageFromGallery checks the
        // type again and accepts only jpg, jpeg or png.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecionar Imagem"), GALLERY_PHOTO);
    }

    private void openCamera(int clicked)
    {
        this.clicked = clicked; //Obtem posição selecionada...

        this.alertDialogCamera.dismiss();

        // Without the permission, an explanation is shown first; on Android 6.0 (M) and later, OK
        // sends the runtime request. The capture then continues through
        // onRequestPermissionsResult, which calls back into this method using this.clicked.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            AlertDialog alert = new AlertDialog
                    .Builder(getActivity())
                    .setTitle("Aviso")
                    .setMessage("Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
                            }
                        }
                    })
                    .create();
            alert.show();
        }
        else
        {
            openCameraIntent(clicked);
        }
    }

    private void openCameraIntent(int clicked)
    {
        // Checks that the device reports camera hardware; if not, an error is shown and no path is
        // reserved.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            //Diretório onde será salvo o arquivo
            String path = String.format("%s/%s.jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis());

            // Cleared first so an append leaves null behind, which restoreImageFile reads as
            // "remove the entry" rather than "put a path back".
            replacedImage = null;
            try
            {
                // The slot's path is reserved before the camera opens. set replaces an existing
                // slot and returns the old path, kept in case no picture comes. When the slot
                // equals the current size, set throws IndexOutOfBoundsException and add appends
                // instead, so a new image goes in only at the next free index.
                replacedImage = imageFiles.set(clicked, path);
            }
            catch (Exception e)
            {
                // Slot was at or beyond the end of the list, so the path is appended.
                imageFiles.add(path);
            }

            //Abrindo app camera
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //Verifica se tem aplicativo que consegue lidar com esse Intent
            //Caso tenha vai existir a 'activity'
            if (camera.resolveActivity(getActivity().getPackageManager()) != null)
            {
                Uri uri;//Terá a uri da foto

                //Até a api 21 usa o arquivo diretamente
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                {
                    // On API 21 and lower, the camera app receives a plain file Uri.
                    uri = Uri.fromFile(new File(path));
                }
                else
                {
                    //Acima da api 21 o caminho deve ser via FileProvider
                    //Necessario informar autoridade
                    uri = FileProvider.getUriForFile(getActivity(), "br.gov.sp.der.mobile.provider", new File(path));
                }

                //Passando Uri de destino para aplicativo da câmera
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                this.selectedImage = clicked; //Atribui numero de elemento selecionado

                // The camera app writes the photo to the given Uri. The result intent is not read;
                // onActivityResult loads the file from imageFiles instead.
                startActivityForResult(camera, CAPTURE_PHOTO);
            }
            else
            {
                // No app can handle the capture intent, so the reserved path is undone at once.
                // Otherwise the slot would look filled while having no image.
                restoreImageFile(clicked, replacedImage);
                AlertUtil.showAlert(getActivity(),"Erro","Não foi possível abrir a câmera!");
            }
        }
        else
        {
            AlertUtil.showAlert(getActivity(),"Erro","Não foi possível detectar a câmera!");
        }
    }

    /**
     * Undoes the path a capture or gallery load recorded for the slot: the path it replaced goes
     * back, or the one it appended is removed.
     */
    private void restoreImageFile(int clicked, String replaced)
    {
        // A non-null replaced means set() overwrote an existing path. Putting it back keeps
        // imageFiles aligned with imageBase64Files, which set() never touched.
        if (replaced != null)
        {
            imageFiles.set(clicked, replaced);
        }
        else
        {
            // A null replaced means the path was appended. The list method removes by index
            // because clicked is an int, dropping exactly that slot.
            imageFiles.remove(clicked);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //Se foi capturada a foto...
        if (requestCode == CAPTURE_PHOTO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Success only means the camera app finished; loadImage decodes the file and rolls
                // back the slot itself if decoding fails.
                this.loadImage(this.selectedImage);
            }
            else
            {
                // Undoes the path reserved for the photo: the slot gets back the one it held, or
                // the appended entry goes.
                restoreImageFile(this.selectedImage, replacedImage);
            }
        }

        // The gallery result uses clicked, not selectedImage, because only the camera path records
        // selectedImage.
        if (requestCode == GALLERY_PHOTO && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                this.loadImageFromGallery(clicked, data);
            }
        }
    }

    /**
     * Decodes a picked image and fills the slot's view, path and Base64 entry in the same way
     * loadImage does for a capture. It does not rotate the image, and it writes the slot only
     * after the content stream has opened.
     */
    private void loadImageFromGallery(int clicked, Intent data)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream imageStream = null;
        // Set once the picked path is in the slot, with the path it replaced there (null when it
        // was appended), so that a failed decode can undo it.
        boolean recorded = false;
        String replaced = null;
        try
        {
            try
            {

                Uri select = data.getData();
                String imageExtension = MyImageUtil.getMimeType(getActivity(), select);
                // The type check runs before anything is written to the slot. Returning here
                // therefore leaves the lists untouched, and the finally block still runs.
                if (imageExtension.equalsIgnoreCase("jpg") || imageExtension.equalsIgnoreCase("jpeg") || imageExtension.equalsIgnoreCase("png"))
                {
                    imageStream = getActivity().getContentResolver().openInputStream(select);
                }
                else
                {
                    AlertUtil.showAlert(getActivity(), "ERRO", "Formato inválido.\nSelecione uma imagem JPG.");
                    return;
                }
                try
                {
                    // The stored path is the Uri's path component, not a file path. The pixels
                    // come from imageStream; this entry only marks the slot as filled and becomes
                    // the view's tag.
                    replaced = imageFiles.set(clicked, data.getData().getPath());
                }
                catch (Exception erro)
                {
                    imageFiles.add(data.getData().getPath());
                }
                recorded = true;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension, and RGB_565 uses 2 bytes per pixel. A
                // 4000x3000 image decodes to 2000x1500, i.e. 2000*1500*2 = 6,000,000 bytes instead
                // of 48,000,000 at full size in ARGB_8888.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;

                // decodeStream returns null for data it cannot decode. The getWidth call below
                // then throws NullPointerException, which the first catch turns into a rollback
                // and the memory alert.
                Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(imageStream, null, options);

                // Left as the identity, so the copy keeps the source orientation; only the camera
                // path in loadImage adds a 90-degree turn.
                Matrix matrix = new Matrix();


                Bitmap rotatedBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);


                imageViewList.get(clicked).setImageBitmap(rotatedBitmap);
                imageViewList.get(clicked).setTag(imageFiles.get(clicked));

                byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 85 JPEG. With NO_WRAP the Base64 text is one line, 4 characters per 3
                // bytes rounded up, so 300,000 JPEG bytes become 400,000 characters.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                try
                {
                    imageBase64Files.set(clicked, Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
                }
                catch (Exception ignoredException)
                {
                    imageBase64Files.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
                }


                // Filling any slot but the last reveals the next one. Filling slot 3 reveals slot
                // 4 and sets slots 5, 6 and 7 to INVISIBLE, so they keep their space but stay
                // hidden.
                if (clicked < imageViewList.size() - 1)
                {
                    imageViewList.get(clicked + 1).setVisibility(View.VISIBLE);
                    if (clicked == 3)
                    {
                        imageViewList.get(clicked + 2).setVisibility(View.INVISIBLE);
                        imageViewList.get(clicked + 3).setVisibility(View.INVISIBLE);
                        imageViewList.get(clicked + 4).setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (OutOfMemoryError | NullPointerException exception)
            {
                // The rollback runs only when the path was written, so a failure before that point
                // does not remove an entry this call never added.
                if (recorded) restoreImageFile(clicked, replaced);
                AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
            }
            catch (Exception exception)
            {
                if (recorded) restoreImageFile(clicked, replaced);
                AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
            }
        }
        finally
        {
            // Runs on every exit, including the early return for a wrong format; both streams are
            // closed if they were opened.
            if (byteArrayOutputStream != null)
            {
                try
                {
                    byteArrayOutputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (imageStream != null)
            {
                try
                {
                    imageStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //Função para carregar imagem capturada
    private void loadImage(int clicked)
    {
        // The camera path was reserved in openCameraIntent, so the list is normally non-empty
        // here; an empty list skips loading without a rollback.
        if(imageFiles != null && imageFiles.size() > 0)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            Matrix matrix = new Matrix();
            // Every capture is turned 90 degrees. Turning a 2000x1500 decode gives a 1500x2000
            // bitmap, and that turned image is what gets encoded and sent.
            matrix.postRotate(90);

            ByteArrayOutputStream byteArrayOutputStream = null;
            try
            {
                String path = imageFiles.get(clicked);

                // decodeFile returns null if the camera wrote no file. The next line then throws
                // NullPointerException, which rolls back the reserved path.
                Bitmap bitmapOri = BitmapFactory.decodeFile(path, options); //Bitmap original
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOri,0,0,bitmapOri.getWidth(),bitmapOri.getHeight(),matrix,true);

                imageViewList.get(clicked).setImageBitmap(rotatedBitmap);
                imageViewList.get(clicked).setTag(path);

                byteArrayOutputStream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream); //Comprime imagem e passa o stream dela
                try
                {
                    // set() replaces the encoding of a slot that already had one; for a new slot
                    // it throws and add() appends, keeping the index equal to the path's index in
                    // imageFiles.
                    imageBase64Files.set(clicked, Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
                }
                catch (Exception ignoredException)
                {
                    imageBase64Files.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
                }

                //Atualiza view
                if (clicked < imageViewList.size() - 1)
                {
                    imageViewList.get(clicked + 1).setVisibility(View.VISIBLE);
                    if (clicked == 3)
                    {
                        imageViewList.get(clicked + 2).setVisibility(View.INVISIBLE);
                        imageViewList.get(clicked + 3).setVisibility(View.INVISIBLE);
                        imageViewList.get(clicked + 4).setVisibility(View.INVISIBLE);
                    }
            }
        }
            catch (OutOfMemoryError | NullPointerException exception)
            {
                // Uses replacedImage from openCameraIntent, so a replaced slot gets its previous
                // path back; its old Base64 entry was never changed.
                restoreImageFile(clicked, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
            }
            catch (Exception exception)
            {
                restoreImageFile(clicked, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
            }
            finally
            {
                if (byteArrayOutputStream != null)
                {
                    try
                    {
                        byteArrayOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //Escolha de item selecionado de menu de substituição (MenuImagemItem)
    @Override public void onClick(int position)
    {
        // position is the menu entry chosen in MenuImagemItem.
        switch (position)
        {
            case 0:
                this.showAlertSelectedImage(this.clicked);
                break;
            case 1:
                AlertDialog alert = new AlertDialog
                        .Builder(getActivity())
                        .setTitle("Excluir")
                        .setMessage("Deseja realmente excluir a imagem?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // The anonymous listener reads the field clicked when the user
                                // confirms, not a copy taken when the dialog was built.
                                excluirImagem(clicked);
                            }
                        })
                        .setNegativeButton("Não", null)
                        .create();
                alert.show();
                break;
            default:
                this.alertDialog.dismiss();
        }

        this.alertDialog.dismiss();
    }

    /**
     * Shows the indeterminate progress bar, then runs the removal through a worker thread. onEnd
     * immediately posts the work back to the UI thread, so the views and lists are changed on the
     * UI thread only.
     */
    private void excluirImagem(final int clicked)
    {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //Função de exclusão de imagem
                    onEnd(clicked);
                }
            }).start();
        }
        catch (Exception e)
        {
            AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível excluir a imagem.");
        }
    }

    /**
     * Resets every slot to the camera placeholder, hides the later slots, removes the slot's
     * entries from imageFiles and imageBase64Files, then redraws the remaining images in order.
     * Images after the deleted one move down one slot.
     */
    @Override public void onEnd(final int iClicked)
    {

        CadDefesaAnexarFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                //setando padrão
                for(int i = 0; i < imageViewList.size(); i++)
                {
                    imageViewList.get(i).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera));

                    //desativa visualização se houver algum arquivo
                    if((imageFiles.size() > 0) && i > 0)
                    {
                        if(i > 7) //Os 2 últimos
                        {
                            imageViewList.get(i).setVisibility(View.GONE);
                        }
                        else
                        {
                            imageViewList.get(i).setVisibility(View.INVISIBLE);
                        }

                        if(imageFiles.size() <= 4) //1 a 4 etc
                        {
                            imageViewList.get(4).setVisibility(View.GONE);
                            imageViewList.get(5).setVisibility(View.GONE);
                            imageViewList.get(6).setVisibility(View.GONE);
                            imageViewList.get(7).setVisibility(View.GONE);
                        }
                    }

                }

                //Remove arquivo
                imageFiles.remove(iClicked);
                imageBase64Files.remove(iClicked);

                //Recarrega as imagens restantes a partir do base64
                for(int i = 0; i < imageFiles.size(); i++)
                {
                    imageViewList.get(i).setVisibility(View.VISIBLE);
                    // Redraws from the stored encodings rather than the files, so a camera image
                    // reappears already rotated and a gallery image needs no new stream.
                    imageViewList.get(i).setImageBitmap(getBitmapFromBase64(imageBase64Files.get(i)));
                }


                //Mostra a próxima posição vazia
                imageViewList.get(imageFiles.size()).setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }
        });

    }

    private Bitmap getBitmapFromBase64(String imageBase64)
    {
        // Base64.DEFAULT also decodes the NO_WRAP strings stored above.
        byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
        // decodeByteArray returns null if the bytes are not an image, leaving the view empty.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    //Camera - Permissões
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == this.PERMISSAO_CAMERA)
        {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading the first result.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Goes back through openCamera, which checks the permission again and, now that it
                // is granted, proceeds to openCameraIntent for the stored slot.
                this.openCamera(this.clicked);
            }
            else
            {
                AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão para poder fotografar.");
            }
        }
    }
}
