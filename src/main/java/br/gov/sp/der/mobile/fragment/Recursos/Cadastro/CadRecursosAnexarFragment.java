/*
 * Collects up to twelve document pictures for an appeal, each taken with the camera or picked from
 * the gallery, and sends them as Base64 JPEG text together with the WR10VO received in the
 * fragment arguments. Tapping a slot opens a camera-or-gallery chooser when the slot is empty, or
 * a Replace/Delete/Back menu when it is filled. Either way the picture comes back through
 * onActivityResult, which decodes it, shows it in the slot, stores its Base64 text and reveals the
 * next slot. imageFiles and imageBase64Files are kept parallel in slot order, and a slot index is
 * also its position in both lists. The presenter reports back through showProgress, showError and
 * success, and success moves on to the protocol screen.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Cadastro;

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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosAnexarContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro.CadRecursosAnexarPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuImagemItem;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MenuImagem;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.model.WR10VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.IUtilInterface;
import br.gov.sp.der.mobile.util.MyImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, as the listener for the image menu rows, and as the
 * IUtilInterface whose onEnd redraws the slots after a deletion.
 */
public class CadRecursosAnexarFragment extends BaseFragment implements CadRecursosAnexarContract.view, MenuImagemItem.IMenuImageItem, IUtilInterface {

    Button btnVoltar, btnAvancar;
    /**
     * Twelve slot views; imgCameraN is slot N-1 in imageViewList.
     */
    ImageView imgCamera1, imgCamera2, imgCamera3, imgCamera4, imgCamera5, imgCamera6, imgCamera7,
        imgCamera8, imgCamera9, imgCamera10, imgCamera11, imgCamera12;
    /**
     * Slot views in slot order as initViews adds them; every slot index used by the other methods
     * refers to this order.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    CadRecursosAnexarPresenter presenter;
    /**
     * The inflated root, kept so initViews can look up the child views.
     */
    View instance;
    ProgressBar progressBar;
    /**
     * Case data read from the arguments in onCreateView and handed to the presenter together with
     * the images.
     */
    WR10VO wr10VO;
    /**
     * One path per slot in slot order; an entry at an index marks that slot as filled, and
     * showImageOptions relies on that. A camera path is added before the capture runs and is
     * undone if the capture fails.
     */
    List<String> imageFiles = new ArrayList<>();
    /**
     * Base64 JPEG text per slot, parallel to imageFiles; this is the list sent on confirmation and
     * used to redraw slots after a deletion.
     */
    List<String> imageBase64Files = new ArrayList<>();
    /**
     * The camera-or-gallery chooser; openCamera and openGalery dismiss it, so it must have been
     * shown before they run.
     */
    private AlertDialog alertDialogCamera;
    /**
     * alertDialog is the Replace/Delete/Back menu for a filled slot; alertProgress is built lazily
     * by showProgress.
     */
    AlertDialog alertDialog, alertProgress;
    /**
     * clicked is the slot last tapped or chosen, read back by the menu rows, the gallery result
     * and the permission result; selectedImage is the slot of the pending camera capture, set only
     * once the camera is launched.
     */
    int clicked = 0, selectedImage = 0;
    /**
     * The path the pending camera capture took the place of, or null when it appended one.
     */
    String replacedImage;
    /**
     * Request codes that tell apart the permission result and the two activity results.
     */
    private static final int PERMISSAO_CAMERA = 100, CAPTURE_PHOTO = 200, GALLERY_PHOTO = 300;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_recursos_anexar, container, false);
        // getArguments() is null when no arguments were set, so the caller must supply a bundle; a
        // missing key leaves wr10VO null.
        wr10VO = (WR10VO) getArguments().getSerializable("WR10VO");
        presenter = new CadRecursosAnexarPresenter(this);

        return instance;
    }

    /**
     * Reads its views from instance, so it must run after onCreateView has inflated the layout.
     */
    @Override
    public void initViews() {
        progressBar = instance.findViewById(R.id.progressBar);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);
        // The order of the add calls below fixes each slot index, and each listener passes that
        // same zero-based index to showImageOptions.
        imgCamera1 = instance.findViewById(R.id.imgCamera1);
        imageViewList.add(imgCamera1);
        imgCamera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(0);
            }
        });
        imgCamera2 = instance.findViewById(R.id.imgCamera2);
        imageViewList.add(imgCamera2);
        imgCamera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(1);
            }
        });
        imgCamera3 = instance.findViewById(R.id.imgCamera3);
        imageViewList.add(imgCamera3);
        imgCamera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(2);
            }
        });
        imgCamera4 = instance.findViewById(R.id.imgCamera4);
        imageViewList.add(imgCamera4);
        imgCamera4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(3);
            }
        });
        imgCamera5 = instance.findViewById(R.id.imgCamera5);
        imageViewList.add(imgCamera5);
        imgCamera5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(4);
            }
        });
        imgCamera6 = instance.findViewById(R.id.imgCamera6);
        imageViewList.add(imgCamera6);
        imgCamera6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(5);
            }
        });
        imgCamera7 = instance.findViewById(R.id.imgCamera7);
        imageViewList.add(imgCamera7);
        imgCamera7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(6);
            }
        });
        imgCamera8 = instance.findViewById(R.id.imgCamera8);
        imageViewList.add(imgCamera8);
        imgCamera8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(7);
            }
        });
        imgCamera9 = instance.findViewById(R.id.imgCamera9);
        imageViewList.add(imgCamera9);
        imgCamera9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(8);
            }
        });
        imgCamera10 = instance.findViewById(R.id.imgCamera10);
        imageViewList.add(imgCamera10);
        imgCamera10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(9);
            }
        });
        imgCamera11 = instance.findViewById(R.id.imgCamera11);
        imageViewList.add(imgCamera11);
        imgCamera11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(10);
            }
        });
        imgCamera12 = instance.findViewById(R.id.imgCamera12);
        imageViewList.add(imgCamera12);
        imgCamera12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions(11);
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });

        // Sending needs at least one stored picture and an explicit confirmation.
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts Base64 entries, so a capture that was recorded but never decoded does not
                // count.
                if(imageBase64Files.size() > 0){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Atenção")
                            .setMessage("Confirma que os documentos anexados estão corretos?\n\nCaso não esteja, " +
                                    "clique em NÃO para corrigir!")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The list goes in slot order, the order in which the pictures
                                    // were filled.
                                    presenter.sendToMainFrame(wr10VO, imageBase64Files);
                                }
                            })
                            .setNegativeButton("Não", null)
                            .create().show();
                }else{
                    AlertUtil.showAlert(getActivity(), "Aviso", "Por favor, fotografe os " +
                            "documentos exigidos em ordem conforme orientação em tela antes de prosseguir!");
                }
            }
        });
    }

    /**
     * The host activity must implement FragmentContainer, or the cast throws ClassCastException.
     */
    private void voltar(){
        ((FragmentContainer)getActivity()).popPreviousFragment();
    }

    /**
     * Stores the slot in clicked before either dialog opens, because the menu rows and the gallery
     * result read it later.
     */
    private void showImageOptions(int index) {
        clicked = index;
        try{
            // Throws when the slot has no image yet, which opens the capture options instead
            imageFiles.get(index);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout. menu_image, null);
            // Row order matters: onClick(int) treats row 0 as replace, row 1 as delete and
            // anything else as back.
            List<MenuImagem> list = new ArrayList<>();
            list.add(new MenuImagem("Substituir", R.drawable.replace));
            list.add(new MenuImagem("Excluir", R.drawable.trash));
            list.add(new MenuImagem("Voltar", R.drawable.back));
            RecyclerView recyclerView = view.findViewById(R.id.recycler_menu_image);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new MenuImagemItem(list, this));
            alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            alertDialog.show();
        }catch (Exception ex){
            showAlertSelectedImage(clicked);
        }
    }

    /**
     * Icon and label of each option trigger the same action, so both are wired to the same slot.
     */
    private void showAlertSelectedImage(final int element){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.inserir_imagem_layout,
                null);
        ImageView imgCamera = dialogView.findViewById(R.id.imgCamera);
        TextView txtCamera = dialogView.findViewById(R.id.txtCamera);
        ImageView imgGaleria = dialogView.findViewById(R.id.imgGaleria);
        TextView txtGaleria = dialogView.findViewById(R.id.txtGaleria);
        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera(element);
            }
        });
        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera(element);
            }
        });
        imgGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalery(element);
            }
        });
        txtGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalery(element);
            }
        });
        // Kept in a field so openCamera and openGalery can close it before leaving the screen.
        alertDialogCamera = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        alertDialogCamera.show();
    }

    /**
     * The result arrives as GALLERY_PHOTO, and onActivityResult reads the slot from clicked, so
     * clicked is set here again.
     */
    private void openGalery(int id){
        clicked = id;
        alertDialogCamera.dismiss();
        Intent intent=new Intent();
        intent.setType( "image/*" );
        intent.setAction( Intent.ACTION_GET_CONTENT );
        startActivityForResult( Intent.createChooser( intent, "Selecionar Imagem" ) , GALLERY_PHOTO);
    }

    /**
     * Checks the camera permission first; when granted it goes straight to openCameraIntent.
     */
    private void openCamera(int id) {
        clicked = id;
        alertDialogCamera.dismiss();
        int permissaoCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        // Shows an explanation first, and the system request is made only after Ok and only on API
        // 23 or later; the answer arrives in onRequestPermissionsResult.
        if ( permissaoCamera == PackageManager.PERMISSION_DENIED ){
            new AlertDialog.Builder(getActivity())
                    .setTitle("Aviso")
                    .setMessage("Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for " +
                            "concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        PERMISSAO_CAMERA);
                            }
                        }
                    })
                    .create().show();
        }
        else{
            openCameraIntent(id);
        }
    }

    /**
     * The parameter shadows the clicked field; both hold the same slot here.
     */
    private void openCameraIntent(int clicked) {
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            File file;
            // Names the file after the current time in milliseconds inside the app's external
            // Pictures folder, which the camera app will write to.
            String pathFile = String.format("%s/%s.jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis());
            // Reset so a value from an earlier capture cannot be restored by mistake if this one
            // appends.
            replacedImage = null;
            try{
                // The set throws IndexOutOfBoundsException when the slot is past the end, and then
                // the path is appended; otherwise it returns the path it replaced, kept in case no
                // picture comes. A slot index matches its list position only because slots are
                // revealed one at a time and filled in order.
                replacedImage = imageFiles.set(clicked, pathFile);
            }catch (Exception ex){
                imageFiles.add(pathFile);
            }
            file = new File(pathFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(cameraIntent.resolveActivity(getActivity().getPackageManager()) != null){
                Uri photoUri;
                // Up to API 21 a file URI is passed; later versions get a content URI from the
                // FileProvider registered under the given authority, through which the camera app
                // writes the picture.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                {
                    photoUri = Uri.fromFile(file);
                }
                else
                {
                    photoUri = FileProvider.getUriForFile(getActivity(), "br.gov.sp.der.mobile.provider", file);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Set only when the camera really launches, so onActivityResult knows which slot
                // the picture belongs to.
                selectedImage = clicked;
                startActivityForResult(cameraIntent, CAPTURE_PHOTO);
            }else{
                // No camera app will return a result, so the path recorded above is undone here.
                restoreImageFile(clicked, replacedImage);
                AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível abrir a câmera!");
            }
        }else{
            // Nothing has been recorded in this branch, so there is nothing to undo.
            AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível detectar a câmera!");
        }
    }

    /**
     * Undoes the path a capture or gallery load recorded for the slot: the path it replaced goes
     * back, or the one it appended is removed.
     */
    private void restoreImageFile(int index, String replaced) {
        // remove(int) drops by position, so an appended path must sit at index, as it does when
        // the slot was the next free one; with paths [a, b] and index 2, the appended entry at 2
        // is removed and [a, b] remains.
        if (replaced != null) {
            imageFiles.set(index, replaced);
        } else {
            imageFiles.remove(index);
        }
    }

    /**
     * The camera result uses selectedImage and the gallery result uses clicked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CAPTURE_PHOTO){
            if(resultCode == Activity.RESULT_OK){
                loadImage(selectedImage);
            }else {
                // The path was recorded before the camera opened, so a cancelled or failed capture
                // undoes it: the slot gets back the path it held, or the appended entry goes.
                restoreImageFile(selectedImage, replacedImage);
            }
        }
        // A cancelled gallery pick records nothing, so it needs no undo.
        if (requestCode == GALLERY_PHOTO && resultCode == Activity.RESULT_OK && data != null)
        {
            loadImageFromGallery(clicked, data);
        }
    }

    /**
     * Reads the picked image through the content resolver, with no rotation, then stores and
     * displays it the same way loadImage does for a capture.
     */
    private void loadImageFromGallery(int index, Intent data){
        ByteArrayOutputStream stream = null;
        InputStream inputStream = null;
        // Set once the picked path is in the slot, with the path it replaced there (null when it
        // was appended), so that a failed decode can undo it.
        boolean recorded = false;
        String replaced = null;
        try {
            Uri uri = data.getData();
            String ext = MyImageUtil.getMimeType(getActivity(), uri);
            // The type text returned for the URI must be jpg, jpeg or png, ignoring case; any
            // other value shows an error and records nothing.
            if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")){

                // The stream is opened before the path is recorded, so a URI that cannot be opened
                // leaves the slot unchanged.
                inputStream = getActivity().getContentResolver().openInputStream(uri);
                try
                {
                    // Stores the URI's path only as the filled-slot marker and view tag; the
                    // pixels come from the stream opened above.
                    replaced = imageFiles.set(index, data.getData().getPath());
                }
                catch (Exception ex)
                {
                    imageFiles.add(data.getData().getPath());
                }
                recorded = true;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decodes at half width and half height in two bytes per pixel: a 4000x3000
                // picture becomes 2000x1500, about 6,000,000 bytes.
                opt.inSampleSize = 2;
                opt.inJustDecodeBounds= false;
                opt.inPreferredConfig= Bitmap.Config.RGB_565;
                opt.inDither=true;
                // decodeStream returns null for data it cannot decode, and the next line then
                // throws NullPointerException, which the first catch handles by undoing the path.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                Matrix matrix = new Matrix();
                // With an identity matrix this keeps the decoded size; camera pictures in
                // loadImage are rotated instead.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageViewList.get(index).setImageBitmap(bitmap);
                imageViewList.get(index).setTag(imageFiles.get(index));
                stream = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 85 whatever the source format was, so a PNG is also
                // sent as JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                try {
                    // NO_WRAP keeps the text on one line. set replaces a slot's text on replace,
                    // and past the end it throws and the text is appended.
                    imageBase64Files.set(index, Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                }catch (Exception ex){
                    imageBase64Files.add(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                }
                // Reveals the slot after the one just filled; filling the last slot (11) reveals
                // nothing.
                if(index < imageViewList.size() - 1){
                    imageViewList.get(index + 1).setVisibility(View.VISIBLE);
                    // After slot 3, slot 4 becomes visible and slots 5 to 7 are set INVISIBLE, so
                    // they keep their layout space while staying hidden.
                    if(index == 3){
                        imageViewList.get(index + 2).setVisibility(View.INVISIBLE);
                        imageViewList.get(index + 3).setVisibility(View.INVISIBLE);
                        imageViewList.get(index + 4).setVisibility(View.INVISIBLE);
                    }
                }
            }else AlertUtil.showAlert(getActivity(), "ERRO", "Formato inválido.\nSelecione uma imagem JPG.");
        } catch (OutOfMemoryError | NullPointerException e) {
            // Undoes only when the path was already recorded; failures before that left the slot
            // unchanged.
            if (recorded) restoreImageFile(index, replaced);
            AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
        }catch(Exception e){
            if (recorded) restoreImageFile(index, replaced);
            AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
        }
        finally
        {
            // Both streams are closed on every path, and a failure to close is only printed.
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the file that openCameraIntent recorded for the slot, rotates it, and stores it as
     * the gallery path does.
     */
    private void loadImage(int index) {
        if (imageFiles != null && imageFiles.size() > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 2;
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inDither = true;
            ByteArrayOutputStream stream = null;
            Matrix matrix = new Matrix();
            // A positive angle turns each capture 90 degrees clockwise, whatever its orientation:
            // a 2000x1500 decode becomes 1500x2000.
            matrix.postRotate(90);
            try {
                String file = imageFiles.get(index);
                // decodeFile returns null when the file is missing or unreadable, so the next line
                // throws and the catch undoes the recorded path.
                Bitmap bitmap = BitmapFactory.decodeFile(file, opt);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageViewList.get(index).setImageBitmap(bitmap);
                imageViewList.get(index).setTag(file);
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                try {
                    imageBase64Files.set(index, Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                }catch (Exception ex){
                    imageBase64Files.add(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                }
                // Same reveal rule as the gallery path, including the special case after slot 3.
                if(index < imageViewList.size() - 1){
                    imageViewList.get(index + 1).setVisibility(View.VISIBLE);
                    if(index == 3){
                        imageViewList.get(index + 2).setVisibility(View.INVISIBLE);
                        imageViewList.get(index + 3).setVisibility(View.INVISIBLE);
                        imageViewList.get(index + 4).setVisibility(View.INVISIBLE);
                    }
                }
            } catch (OutOfMemoryError | NullPointerException e) {
                // Uses the replaced path saved by openCameraIntent to put the slot back as it was
                // before the capture.
                restoreImageFile(index, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
            }catch(Exception e){
                restoreImageFile(index, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
            }
            finally
            {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles a row of the filled-slot menu; index is the row position, not a slot.
     */
    @Override
    public void onClick(int index) {
        switch (index){
            case 0:
                // Replace reuses the chooser for the same slot, and the new path later overwrites
                // the old one through set.
                showAlertSelectedImage(clicked);
                break;
            case 1:
                new AlertDialog.Builder(getActivity())
                        .setTitle("Excluir")
                        .setMessage("Deseja realmente excluir a imagem?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // clicked still holds the slot that opened the menu.
                                excluirImagem(clicked);
                            }
                        })
                        .setNegativeButton("Não", null)
                        .create().show();
                break;
            default:
                alertDialog.dismiss();
        }
        // Closes the menu for every row; the delete confirmation is a separate dialog.
        alertDialog.dismiss();
    }

    /**
     * Shows the spinner, then hands off to onEnd; the thread only calls onEnd, which does its work
     * on the UI thread.
     */
    private void excluirImagem(final int index){
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        try
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onEnd(index);
                }
            }).start();
        }
        catch(Exception ex)
        {
            AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível excluir a imagem.");
        }
    }

    @Override
    public void onEnd(final int index) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Reseta imagens
                for(int i = 0; i < imageViewList.size(); i++)
                {
                    imageViewList.get(i).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera));
                    // Hiding uses the path count from before the removal. With 5 paths, slots 1 to
                    // 7 become INVISIBLE and 8 to 11 GONE; slot 0 is never hidden.
                    if(imageFiles.size() > 0 && i > 0){
                        if(i > 7)
                        {
                            imageViewList.get(i).setVisibility(View.GONE);
                        }
                        else
                        {
                            imageViewList.get(i).setVisibility(View.INVISIBLE);
                        }
                        // With at most four paths before the removal, slots 4 to 7 are taken out
                        // of the layout entirely.
                        if(imageFiles.size() <= 4)
                        {
                            imageViewList.get(4).setVisibility(View.GONE);
                            imageViewList.get(5).setVisibility(View.GONE);
                            imageViewList.get(6).setVisibility(View.GONE);
                            imageViewList.get(7).setVisibility(View.GONE);
                        }
                    }
                }
                // Removing by position from both lists keeps them parallel; later pictures move
                // down one slot.
                imageFiles.remove(index);
                imageBase64Files.remove(index);
                for(int i = 0; i < imageFiles.size(); i++)
                {
                    imageViewList.get(i).setVisibility(View.VISIBLE);
                    // Redraws from the stored Base64 text rather than from the files. Deleting
                    // slot 2 of 5 leaves 4 pictures in slots 0 to 3.
                    imageViewList.get(i).setImageBitmap(getBitmapFromBase64(imageBase64Files.get(i)));
                }
                // The slot at the new count is the next free one (slot 4 in that example) and is
                // shown with the camera icon from the reset.
                imageViewList.get(imageFiles.size()).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private Bitmap getBitmapFromBase64(String base64){
        // DEFAULT decoding also reads the single-line NO_WRAP text stored by the load methods.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Only the camera request is handled; any other code falls through the switch unhandled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSAO_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // openCamera checks again, now finds the permission granted and opens the
                    // camera for the same slot.
                    openCamera(clicked);
                }else{
                    AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão" +
                            " para poder fotografar.");
                }
        }
    }

    @Override
    public void showError(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void showProgress(boolean state) {
        // Built once and reused for later calls; it cannot be cancelled by the user.
        if (alertProgress == null){
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog,
                    null);
            alertProgress = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false).setTitle("Aviso").create();
        }
        if (state){
            alertProgress.show();
            // Disabled while the request is running so the pictures cannot be sent twice, and
            // enabled again when the progress ends.
            btnAvancar.setEnabled(false);
        }
        else{
            alertProgress.dismiss();
            btnAvancar.setEnabled(true);
        }
    }

    @Override
    public void success(RecursoProtocolo recursoProtocolo) {
        FragmentContainer container = ((FragmentContainer)getActivity());
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RECURSO_PROTOCOLO", recursoProtocolo);
        // Replaces all three lists with new empty ones, so this fragment no longer holds the sent
        // pictures or its slot views.
        imageFiles = new ArrayList<>();
        imageBase64Files = new ArrayList<>();
        imageViewList = new ArrayList<>();
        CadRecursosProtocoloFragment recursosProtocoloFragment = new CadRecursosProtocoloFragment();
        recursosProtocoloFragment.setArguments(bundle);
        container.pushFragment(recursosProtocoloFragment);
    }
}
