/*
 * Lets the user attach up to ten document images, one per slot, from the camera or the gallery,
 * and sends them as Base64 JPEG strings through CadPAEAnexarPresenter. Tapping a slot opens one of
 * two dialogs. If imageFiles already has an entry there, it opens a replace/delete/back menu.
 * Otherwise it opens a camera/gallery chooser, and that route ends in onActivityResult, which
 * decodes, downsamples and recompresses the picture into the slot. Three lists share one index per
 * slot: imageViewList, imageFiles and imageBase64Files, and each add, replace, undo and delete
 * works to keep them aligned, with slots revealed one at a time so they fill in order. After
 * confirmation the presenter gets wp03VO and the Base64 list and calls back showProgress,
 * showAlert and success, which pushes CadPAEProtocoloFragment.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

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

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEAnexarContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAEAnexarPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuImagemItem;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MenuImagem;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;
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
 * Acts as the view of the attach contract, as the listener for the image menu entries through
 * onClick(int), and as the IUtilInterface callback that receives onEnd after a delete.
 */
public class CadPAEAnexarFragment extends BaseFragment implements CadPAEAnexarContract.view, MenuImagemItem.IMenuImageItem, IUtilInterface {

    /**
     * Request codes that tell apart the permission result and the two activity results, so each
     * value must differ from the other two.
     */
    private static final int PERMISSAO_CAMERA = 100, CAPTURE_PHOTO = 200, GALLERY_PHOTO = 300;
    /**
     * Record read from the arguments under "WP03VO" and handed to the presenter together with the
     * images when sending.
     */
    WP03VO wp03VO;
    View rootView;
    /**
     * Slot views in screen order; an index here is the slot number 0 to 9, and the same index is
     * used in imageFiles and imageBase64Files.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Source path per filled slot, either the camera file path or the gallery URI path; its size
     * is the number of filled slots, and showImageOptions uses it to test whether a slot is
     * filled.
     */
    List<String> imageFiles = new ArrayList<>();
    /**
     * clicked is the slot of the latest tap, read back by the gallery result, the menu callbacks
     * and the permission result; selectedImage is the slot of the camera capture in flight.
     */
    int clicked = 0, selectedImage = 0;
    // The path the pending camera capture took the place of, or null when it appended one.
    String replacedImage;
    CadPAEAnexarPresenter presenter;
    ProgressBar progressBar;
    /**
     * Base64 JPEG for each loaded slot, in slot order; this list is what gets sent, and after a
     * delete the remaining slots are redrawn from it.
     */
    List<String> imageBase64Files = new ArrayList<>();
    /**
     * alertDialog holds the replace/delete/back menu, and alertProgress holds the send progress
     * dialog, built on first use.
     */
    AlertDialog alertDialog, alertProgress;
    /**
     * Camera/gallery chooser, dismissed by whichever option is picked.
     */
    private AlertDialog alertDialogCamera;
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
    Button btnVoltar;
    Button btnAvancar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and reads arguments here; the views are looked up in initView,
        // which depends on rootView being set first.
        rootView = inflater.inflate(R.layout.fragment_cad_pae_anexar, container, false);
        // getArguments must be non-null, so the fragment has to be created with a bundle holding
        // this record.
        wp03VO = (WP03VO) getArguments().getSerializable("WP03VO");
        presenter = new CadPAEAnexarPresenter(this);
        return rootView;
    }

    @Override
    public void initView() {
        // Each slot is added to imageViewList in layout order, so the index each listener passes
        // to showImageOptions matches the view's place in the list.
        progressBar = rootView.findViewById(R.id.progressBar);
        btnVoltar = rootView.findViewById(R.id.btnVoltar);
        btnAvancar = rootView.findViewById(R.id.btnAvancar);
        imgCamera1 = rootView.findViewById(R.id.imgCamera1);
        imageViewList.add(imgCamera1);
        imgCamera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(0);
            }
        });
        imgCamera2 = rootView.findViewById(R.id.imgCamera2);
        imageViewList.add(imgCamera2);
        imgCamera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(1);
            }
        });
        imgCamera3 = rootView.findViewById(R.id.imgCamera3);
        imageViewList.add(imgCamera3);
        imgCamera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(2);
            }
        });
        imgCamera4 = rootView.findViewById(R.id.imgCamera4);
        imageViewList.add(imgCamera4);
        imgCamera4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(3);
            }
        });
        imgCamera5 = rootView.findViewById(R.id.imgCamera5);
        imageViewList.add(imgCamera5);
        imgCamera5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(4);
            }
        });
        imgCamera6 = rootView.findViewById(R.id.imgCamera6);
        imageViewList.add(imgCamera6);
        imgCamera6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(5);
            }
        });
        imgCamera7 = rootView.findViewById(R.id.imgCamera7);
        imageViewList.add(imgCamera7);
        imgCamera7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(6);
            }
        });
        imgCamera8 = rootView.findViewById(R.id.imgCamera8);
        imageViewList.add(imgCamera8);
        imgCamera8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(7);
            }
        });
        imgCamera9 = rootView.findViewById(R.id.imgCamera9);
        imageViewList.add(imgCamera9);
        imgCamera9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(8);
            }
        });
        imgCamera10 = rootView.findViewById(R.id.imgCamera10);
        imageViewList.add(imgCamera10);
        imgCamera10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions(9);
            }
        });
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs at least one encoded image; an empty list only shows a warning,
                // and a non-empty one still needs the user to confirm with Sim.
                if (imageBase64Files.size() > 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Atenção")
                            .setMessage("Confirma que os documentos anexados estão corretos?\n\nCaso não esteja, clique em NÃO para corrigir!")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The presenter reports back through showProgress, showAlert
                                    // and success.
                                    presenter.sendMainframe(wp03VO, imageBase64Files);
                                }
                            })
                            .setNegativeButton("Não", null)
                            .create()
                            .show();
                } else {
                    AlertUtil.showAlert(getActivity(), "Aviso", "Por favor, fotografe os documentos exigidos em ordem conforme orientação em tela antes de prosseguir!");
                }
            }
        });
    }

    /**
     * The host activity must implement FragmentContainer, or this cast throws ClassCastException.
     */
    private void voltar() {
        ((FragmentContainer) getActivity()).popPreviousFragment();
    }

    @Override
    public void showProgress(boolean visibility) {
        // The dialog is built once and reused for every later show or hide.
        if (alertProgress == null) {
            View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);

            // setCancelable(false) keeps back from dismissing it while the send is in progress.
            alertProgress = new AlertDialog.Builder(getActivity())
                    .setView(dialog)
                    .setCancelable(false)
                    .setTitle("Aviso")
                    .create();
        }
        if (visibility) {
            alertProgress.show();
            // Next stays disabled while the dialog shows, so a second send can't start until the
            // presenter hides it again.
            btnAvancar.setEnabled(false);
        } else {
            alertProgress.dismiss();
            btnAvancar.setEnabled(true);
        }
    }

    @Override
    public void showAlert(String titulo, String msg) {
        AlertUtil.showAlert(getActivity(), titulo, msg);
    }

    @Override
    public void success(WP03VO wp03VO, WP07VO wp07, WP09 wp09) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WP03VO", wp03VO);
        bundle.putSerializable("WP07VO", wp07);
        bundle.putSerializable("WP09", wp09);
        // The three lists are swapped for empty ones before moving on, so the sent images are not
        // kept in this fragment.
        imageFiles = new ArrayList<>();
        imageBase64Files = new ArrayList<>();
        imageViewList = new ArrayList<>();
        // The next screen receives the three records in a bundle under the keys WP03VO, WP07VO and
        // WP09.
        CadPAEProtocoloFragment fragment = new CadPAEProtocoloFragment();
        fragment.setArguments(bundle);
        ((FragmentContainer) getActivity()).pushFragment(fragment);
    }

    private void showImageOptions(int position) {
        // Stored first because both dialogs read the slot back from clicked instead of receiving
        // the position.
        clicked = position;
        try {
            // throws when there is no image at this position yet
            imageFiles.get(position);
            // Reaching this line means the slot is filled, so the menu is shown instead of the
            // chooser.
            View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.menu_image, null);
            List<MenuImagem> menuImagemList = new ArrayList<>();
            menuImagemList.add(new MenuImagem("Substituir", R.drawable.replace));
            menuImagemList.add(new MenuImagem("Excluir", R.drawable.trash));
            menuImagemList.add(new MenuImagem("Voltar", R.drawable.back));
            RecyclerView recyclerView = dialog.findViewById(R.id.recycler_menu_image);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter calls this fragment's onClick(int) when an entry is tapped, with clicked
            // still naming the slot.
            recyclerView.setAdapter(new MenuImagemItem(menuImagemList, this));
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(dialog)
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            // Any exception from the block above, not only the index check, falls back to the
            // camera/gallery chooser.
            showAlertSelectedImage(clicked);
        }
    }

    /**
     * The icon and the label of each option lead to the same call, and position is captured by the
     * listeners.
     */
    private void showAlertSelectedImage(int position) {
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.inserir_imagem_layout, null);

        ImageView imgCamera = dialog.findViewById(R.id.imgCamera);
        TextView txtCamera = dialog.findViewById(R.id.txtCamera);
        ImageView imgGaleria = dialog.findViewById(R.id.imgGaleria);
        TextView txtGaleria = dialog.findViewById(R.id.txtGaleria);

        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(position);
            }
        });
        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(position);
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

        alertDialogCamera = new AlertDialog.Builder(getActivity())
                .setView(dialog)
                .create();

        alertDialogCamera.show();
    }

    private void openGalery(int position) {
        // The gallery result reads clicked rather than a saved position, so this assignment is
        // what ties the picked image to its slot.
        clicked = position;
        alertDialogCamera.dismiss();
        // Nothing is written to imageFiles before the picker returns, so a cancelled pick needs no
        // undo, unlike the camera route.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecionar Imagem"), GALLERY_PHOTO);
    }

    private void openCamera(int position) {
        clicked = position;
        alertDialogCamera.dismiss();
        // With the permission missing, an explanation appears first, and only its Ok button asks
        // the system, on Android M or newer where runtime permissions exist; the answer arrives in
        // onRequestPermissionsResult, which retries for the slot in clicked.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Aviso")
                    .setMessage("Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            openCameraIntent(position);
        }
    }

    private void openCameraIntent(int position) {
        // A device without a camera feature gets an error, and no path is recorded for the slot.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // The file is named by the current time in milliseconds inside the app's external
            // Pictures folder, so each capture writes to a new file.
            String path = String.format("%s/%s.jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis());

            // Cleared before the set, so an append leaves null, which restoreImageFile reads as
            // "remove" rather than "put back".
            replacedImage = null;
            try {
                // set replaces the path of a slot that already holds an image, and the old path is
                // kept in case no picture comes. For the slot just past the end, set throws and
                // add appends instead. This keeps imageFiles, imageBase64Files and imageViewList
                // index-aligned as long as slots fill in order, which the visibility steps after
                // each load arrange.
                replacedImage = imageFiles.set(position, path);
            } catch (Exception e) {
                imageFiles.add(path);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture, the path just recorded is undone before the error
            // is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                Uri fileUri;
                // API 21 and lower give the camera a plain file URI. Newer versions go through
                // FileProvider, because from Android N on file URIs shared with another app are
                // refused. The authority string must match a provider the app declares.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    fileUri = Uri.fromFile(new File(path));
                } else {
                    fileUri = FileProvider.getUriForFile(getActivity(), "br.gov.sp.der.mobile.provider", new File(path));
                }

                // EXTRA_OUTPUT makes the camera write the picture to path, and loadImage later
                // decodes it from that file rather than from the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // onActivityResult takes the slot of a camera result from selectedImage.
                selectedImage = position;
                startActivityForResult(intent, CAPTURE_PHOTO);
            } else {
                restoreImageFile(position, replacedImage);
                AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível abrir a câmera!");
            }
        } else {
            AlertUtil.showAlert(getActivity(), "Erro", "Não foi possível detectar a câmera!");
        }
    }

    /**
     * Undoes the path a capture or gallery load recorded for the slot: the path it replaced goes
     * back, or the one it appended is removed.
     */
    private void restoreImageFile(int position, String replaced) {
        // An appended entry sits at position, so remove(position) drops it; imageBase64Files needs
        // no undo, because a load stores its encoding only after the decode has succeeded.
        if (replaced != null) {
            imageFiles.set(position, replaced);
        } else {
            imageFiles.remove(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results go to the slot in selectedImage; gallery results go to the slot in
        // clicked.
        if (requestCode == CAPTURE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                loadImage(selectedImage);
            } else {
                // The camera path was stored in imageFiles before launch, so a cancelled capture
                // undoes it: the slot gets back the path it held, or the appended entry goes.
                restoreImageFile(selectedImage, replacedImage);
            }
        }
        // A cancelled or empty gallery result changes nothing, since no path was recorded before
        // the picker opened.
        if (requestCode == GALLERY_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                loadImageFromGallery(clicked, data);
            }
        }
    }

    /**
     * Checks the type, records the URI path in the slot, then decodes, encodes and reveals the
     * next slot the same way loadImage does, but without rotation; a failure after recording
     * undoes the path.
     */
    private void loadImageFromGallery(int position, Intent data) {
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        // Set once the picked path is in the slot, with the path it replaced there (null when it
        // was appended), so that a failed decode can undo it.
        boolean recorded = false;
        String replaced = null;
        try {
            Uri uri = data.getData();
            // The type string must be jpg, jpeg or png in any letter case; anything else stops
            // before the slot is touched.
            String mime = MyImageUtil.getMimeType(getActivity(), uri);
            if (!mime.equalsIgnoreCase("jpg") && !mime.equalsIgnoreCase("jpeg") && !mime.equalsIgnoreCase("png")) {
                AlertUtil.showAlert(getActivity(), "ERRO", "Formato inválido.\nSelecione uma imagem JPG.");
                return;
            }
            is = getActivity().getContentResolver().openInputStream(uri);

            try {
                // Same set-or-append step as the camera route; the stored path serves as the view
                // tag and marks the slot filled, while the pixels come from the stream.
                replaced = imageFiles.set(position, data.getData().getPath());
            } catch (Exception e) {
                imageFiles.add(data.getData().getPath());
            }
            recorded = true;

            // inSampleSize 2 halves each side and RGB_565 uses 2 bytes per pixel, so a 4000 x 3000
            // picture decodes to 2000 x 1500, about 6 MB instead of 48 MB for a full ARGB_8888
            // decode.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            // decodeStream returns null for data it can't decode; getWidth below then throws
            // NullPointerException, which is handled by the same branch as OutOfMemoryError and
            // undoes the recorded path.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            // Identity matrix, so gallery images keep their orientation, unlike camera captures in
            // loadImage.
            Matrix matrix = new Matrix();

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageViewList.get(position).setImageBitmap(bitmap);
            imageViewList.get(position).setTag(imageFiles.get(position));

            baos = new ByteArrayOutputStream();
            // Quality 85 JPEG, then Base64 without line breaks; Base64 grows the data by a third,
            // so 300,000 JPEG bytes become 400,000 characters.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

            try {
                // Replaces the encoding of a refilled slot or appends one for a new slot,
                // mirroring the step on imageFiles.
                imageBase64Files.set(position, Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e3) {
                imageBase64Files.add(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
            }

            // Reveals the next slot unless this is slot 9. Filling slot 3 shows slot 4 and makes
            // slots 5 to 7 INVISIBLE, so they keep their layout space but take no taps.
            if (position < imageViewList.size() - 1) {
                imageViewList.get(position + 1).setVisibility(View.VISIBLE);
                if (position == 3) {
                    imageViewList.get(position + 2).setVisibility(View.INVISIBLE);
                    imageViewList.get(position + 3).setVisibility(View.INVISIBLE);
                    imageViewList.get(position + 4).setVisibility(View.INVISIBLE);
                }
            }
        } catch (OutOfMemoryError | NullPointerException nm) {
            // The undo runs only if the path was recorded, so a failure before that, such as
            // opening the stream, leaves imageFiles as it was.
            if (recorded) restoreImageFile(position, replaced);
            AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
        } catch (Exception e2) {
            if (recorded) restoreImageFile(position, replaced);
            AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
        } finally {
            // finally also runs after the early return for a wrong type, when both streams are
            // still null.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the captured file for the slot, rotates it, shows it, stores its Base64 encoding and
     * reveals the next slot; on failure the slot gets its previous path back or loses the appended
     * one.
     */
    private void loadImage(int position) {
        // The camera path is recorded before launch, so in this flow the list is not empty when a
        // capture succeeds.
        if (imageFiles != null && imageFiles.size() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            Matrix matrix = new Matrix();
            // Every capture is turned by 90 degrees, which swaps its sides: a 2000 x 1500 decode
            // becomes 1500 x 2000.
            matrix.postRotate(90);
            ByteArrayOutputStream baos = null;
            try {
                String path = imageFiles.get(position);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageViewList.get(position).setImageBitmap(bitmap);
                // The view's tag carries the source file path.
                imageViewList.get(position).setTag(path);

                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                try {
                    imageBase64Files.set(position, Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e1) {
                    imageBase64Files.add(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
                }

                if (position < imageViewList.size() - 1) {
                    imageViewList.get(position + 1).setVisibility(View.VISIBLE);
                    if (position == 3) {
                        imageViewList.get(position + 2).setVisibility(View.INVISIBLE);
                        imageViewList.get(position + 3).setVisibility(View.INVISIBLE);
                        imageViewList.get(position + 4).setVisibility(View.INVISIBLE);
                    }
                }
            } catch (OutOfMemoryError | NullPointerException nm) {
                // Uses replacedImage from openCameraIntent, so a failed decode gives the slot back
                // its previous path or drops the appended one.
                restoreImageFile(position, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Sem memória no dispositivo para a captura da imagem!");
            } catch (Exception e2) {
                restoreImageFile(position, replacedImage);
                AlertUtil.showAlert(getActivity(), "ERRO", "Ocorreu um erro ao tentar capturar a foto!");
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(int id) {
        // Handles the entries of the slot menu, always for the slot held in clicked.
        switch (id){
            // Replace reopens the chooser for the same slot, and the new load then overwrites the
            // slot's entries in both lists.
            case 0: showAlertSelectedImage(clicked); break;
            case 1: new AlertDialog.Builder(getActivity())
                    .setTitle("Excluir")
                    .setMessage("Deseja realmente excluir a imagem?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // clicked is read when Sim is tapped, after the menu itself has
                            // already been dismissed below.
                            excluirImagem(clicked);
                        }
                    })
                    .setNegativeButton("Não", null)
                    .create()
                    .show();
                break;
            default: alertDialog.dismiss(); break;

        }

        // Dismisses the menu after every choice; the delete confirmation is a separate dialog and
        // stays up.
        alertDialog.dismiss();
    }

    private void excluirImagem(int position) {
        // The progress bar is shown on the calling thread; the worker thread only calls onEnd,
        // which posts all list and view work back to the UI thread.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onEnd(position);
                }
            }).start();
        } catch (Exception e) {
            AlertUtil.showAlert(getActivity() ,"Erro", "Não foi possível excluir a imagem.");
        }
    }

    @Override
    public void onEnd(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first pass resets every slot to the camera icon. With images present, slots
                // 1 to 7 become INVISIBLE and slots 8 and 9 GONE. When the count before removal is
                // four or fewer, slots 4 to 7 are GONE as well.
                for (int i = 0; i < imageViewList.size(); i++) {
                    imageViewList.get(i).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera));
                    if (imageFiles.size() > 0) {
                        if (i > 0) {
                            if (i > 7) {
                                imageViewList.get(i).setVisibility(View.GONE);
                            } else {
                                imageViewList.get(i).setVisibility(View.INVISIBLE);
                            }
                            if (imageFiles.size() <= 4) {
                                imageViewList.get(4).setVisibility(View.GONE);
                                imageViewList.get(5).setVisibility(View.GONE);
                                imageViewList.get(6).setVisibility(View.GONE);
                                imageViewList.get(7).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Removing the same index from both lists shifts later images down one slot and
                // keeps them aligned. Example: with 3 images and slot 1 deleted, slots 0 and 1
                // show the former images 0 and 2, and slot 2 becomes the empty one.
                imageFiles.remove(position);
                imageBase64Files.remove(position);
                for (int i = 0; i < imageFiles.size(); i++) {
                    imageViewList.get(i).setVisibility(View.VISIBLE);
                    // Redrawing from the stored Base64 reuses the image that was already rotated
                    // and recompressed, so nothing is read from disk or rotated a second time.
                    imageViewList.get(i).setImageBitmap(getBitmapFromBase64(imageBase64Files.get(i)));
                }

                // Shows the first empty slot so another image can be added; after a removal the
                // count is at most 9, so this index exists.
                imageViewList.get(imageFiles.size()).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private Bitmap getBitmapFromBase64(String image){
        // Base64.DEFAULT decoding accepts the NO_WRAP strings stored on load; bytes that don't
        // form an image yield a null bitmap.
        byte[] imageBytes = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for PERMISSAO_CAMERA retries openCamera for the slot in clicked, and this time
        // the permission check passes; an empty grantResults, as when the request is interrupted,
        // counts as a refusal.
        switch (requestCode) {
            case PERMISSAO_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(clicked);
                } else {
                    AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão para poder fotografar.");
                }
                break;
        }
    }
}
