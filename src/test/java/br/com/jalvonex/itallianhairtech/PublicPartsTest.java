package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.ApplicationRatingController;
import br.com.jalvonex.itallianhairtech.controller.GeoLocationController;
import br.com.jalvonex.itallianhairtech.controller.StoryController;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.fragment.CategoryProductsFragment;
import br.com.jalvonex.itallianhairtech.fragment.dialog.ForgotPasswordDialogFragment;
import br.com.jalvonex.itallianhairtech.fragment.dialog.RateAppDialogFragment;
import br.com.jalvonex.itallianhairtech.model.City;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.State;
import br.com.jalvonex.itallianhairtech.model.Story;
import br.com.jalvonex.itallianhairtech.model.User;
import br.com.jalvonex.itallianhairtech.task.CompressPictureAsyncTask;
import br.com.jalvonex.itallianhairtech.utils.crypto.CryptoUtils;
import br.com.jalvonex.itallianhairtech.utils.file.FileUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PublicPartsTest extends AppTest {

    @Test
    public void theStoriesOfATagComeFromTheServerAndAnUnknownTagFailsWithItsMessage() {
        Object[] answer = loadStories(Constants.STORY_TAG_TERMS_OF_USE);
        List<String> titles = new ArrayList<>();
        for (Story story : (ArrayList<Story>) answer[0]) {
            assertEquals(Constants.STORY_TAG_TERMS_OF_USE, story.getTag());
            titles.add(story.getTitle());
        }
        assertTrue(titles.contains("Termos de uso") && titles.contains("Privacidade"));
        assertEquals(true, answer[1]);

        answer = loadStories("no_such_tag");
        assertNull(answer[0]);
        assertEquals(false, answer[1]);
        assertEquals("No story tagged no_such_tag", ((Exception) answer[2]).getMessage());
    }

    @Test
    public void theStatesThenTheCitiesOfAStateAndAnUnknownStateFails() {
        Object[] answer = new Object[3];
        GeoLocationController.getInstance().loadStates(app, (states, successful, exception) -> set(answer, states, successful, exception));
        AppHost.idleUntil(() -> answer[1] != null);
        State saoPaulo = null;
        for (State state : (ArrayList<State>) answer[0])
            if (state.getId() == 1500)
                saoPaulo = state;
        assertEquals("São Paulo", saoPaulo.getName());
        assertEquals("SP", saoPaulo.getInitials());

        List<String> cities = new ArrayList<>();
        for (City city : loadCities(Long.toString(saoPaulo.getId())))
            cities.add(city.getName());
        assertEquals(List.of("São Paulo", "Campinas", "Santos"), cities);

        Object[] unknown = new Object[3];
        GeoLocationController.getInstance().loadCities(app, "1599", (list, successful, exception) -> set(unknown, list, successful, exception));
        AppHost.idleUntil(() -> unknown[1] != null);
        assertEquals(false, unknown[1]);
        assertEquals("Unknown state 1599", ((Exception) unknown[2]).getMessage());
    }

    @Test
    public void aSingleObjectAnswerBecomesAListOfOne() {
        server.override("/states/1500/cities", 200, "{\"result\": 1, \"response\": {\"city_id\": 1500, \"state_id\": 1500, \"name\": \"São Paulo\"}}");
        ArrayList<City> cities = loadCities("1500");
        assertEquals(1, cities.size());
        assertEquals(1500, cities.get(0).getStateId());
    }

    @Test
    public void aServerErrorOrNoConnectionGivesNoListButAnError() {
        server.override("/stories", 500, "{}");
        assertEquals("Response was not successful", ((Exception) loadStories(Constants.STORY_TAG_CONTACT)[2]).getMessage());

        AppHost.goOffline();
        assertTrue(loadStories(Constants.STORY_TAG_CONTACT)[2] instanceof NoInternetConnectionException);
        Object[] states = new Object[3];
        GeoLocationController.getInstance().loadStates(app, (list, successful, exception) -> set(states, list, successful, exception));
        assertTrue(states[2] instanceof NoInternetConnectionException);
        assertTrue(rate(1501, 3, null)[1] instanceof NoInternetConnectionException);
        assertTrue(server.getRatings().isEmpty());
    }

    @Test
    public void anAcceptedRatingIsKeptByTheServerAndTheUserIsNotAskedAgain() {
        ApplicationRatingController controller = ApplicationRatingController.getInstance();
        assertTrue(controller.shouldRateApplication(app, 1500));
        assertEquals(true, rate(1500, 4, "Muito bom")[0]);

        JsonObject rating = server.getRatings().get(0);
        assertEquals(1500, rating.get("application_user_id").getAsLong());
        assertEquals(4, rating.get("rating").getAsFloat(), 0);
        assertEquals("Muito bom", rating.get("comment").getAsString());
        assertEquals("Android", rating.get("system_name").getAsString());
        AppHost.idleUntil(() -> !controller.shouldRateApplication(app, 1500));
        assertTrue(controller.shouldRateApplication(app, 1501));
    }

    @Test
    public void aRatingOutsideZeroToFiveIsRefusedAndTheUserIsStillAsked() {
        Object[] answer = rate(1502, 6, null);
        assertEquals(false, answer[0]);
        assertEquals("A rating from 0 to 5 is required", ((Exception) answer[1]).getMessage());
        assertTrue(server.getRatings().isEmpty());

        // without a listener an accepted rating is recorded on the device all the same
        ApplicationRatingController.getInstance().rateApplication(app, new User(1502, "Bia"), 5, null, null);
        AppHost.idleUntil(() -> server.getRatings().size() == 1);
        AppHost.idleUntil(() -> !ApplicationRatingController.getInstance().shouldRateApplication(app, 1502));
    }

    @Test
    public void theRateDialogReportsTheRatingAndTrimmedCommentOrTheDismissal() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User user = new User(1500, "Ana");
        Object[] reported = new Object[3];
        RateAppDialogFragment.OnDialogFragmentInteractionListener listener = new RateAppDialogFragment.OnDialogFragmentInteractionListener() {
            @Override
            public void onRateApp(User rater, float rate, String comment) {
                set(reported, rater, rate, comment);
            }

            @Override
            public void onDismiss(User dismissing) {
                set(reported, dismissing, null, "dismissed");
            }
        };

        AlertDialog dialog = showRateDialog(activity, user, listener);
        assertEquals(activity.getString(R.string.dialog_title_rating), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.fragment_dialog_rate_app_rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.fragment_dialog_rate_app_comment_edit_text)).setText("  Ótimo app  ");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(user, reported[0]);
        assertEquals(4f, reported[1]);
        assertEquals("Ótimo app", reported[2]);

        dialog = showRateDialog(activity, user, listener);
        ((EditText) dialog.findViewById(R.id.fragment_dialog_rate_app_comment_edit_text)).setText("   ");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(reported[2]);

        dialog = showRateDialog(activity, user, listener);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("dismissed", reported[2]);
    }

    @Test
    public void aRecreatedRateDialogKeepsItsUserAndIgnoresATapWithoutItsListener() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        showRateDialog(controller.get(), new User(1500, "Ana"), null);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        RateAppDialogFragment restored = (RateAppDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rate_app");
        assertTrue(restored.getDialog().isShowing());
        click((AlertDialog) restored.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("rate_app"));
    }

    @Test
    public void theForgotPasswordDialogSendsOnlyAValidAddress() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String[] reported = new String[1];
        ForgotPasswordDialogFragment fragment = ForgotPasswordDialogFragment.newInstance().setListener(new ForgotPasswordDialogFragment.OnDialogInteractionListener() {
            @Override
            public void onPositiveInteraction(String email) {
                reported[0] = email;
            }

            @Override
            public void onNegativeInteraction() {
                reported[0] = "cancelled";
            }
        });
        fragment.showNow(activity.getSupportFragmentManager(), "forgot_password");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText email = dialog.findViewById(R.id.fragment_dialog_forgot_password_edit_text);
        assertFalse(send.isEnabled());
        email.setText("ana@cosmetics");
        assertFalse(send.isEnabled());
        email.setText("ana@cosmetics.example");
        assertTrue(send.isEnabled());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("ana@cosmetics.example", reported[0]);

        fragment = ForgotPasswordDialogFragment.newInstance().setListener(fragment.getListener());
        fragment.showNow(activity.getSupportFragmentManager(), "forgot_password");
        click((AlertDialog) fragment.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancelled", reported[0]);
    }

    @Test
    public void theCategoryFragmentShowsItsProductsUnderTheirVolumetries() {
        AppHost.home();
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        long categoryId = DatabaseUtils.longForQuery(database, "SELECT category_id FROM product GROUP BY category_id"
                + " ORDER BY COUNT(DISTINCT volumetry) DESC, COUNT(*) DESC LIMIT 1", null);
        database.close();
        ArrayList<Product> products = ProductDao.loadProductsWithCategoryId(app, categoryId);
        List<String> volumetries = products.stream().map(Product::getVolumetry).distinct().sorted().collect(Collectors.toList());
        String firstName = products.stream().filter(p -> p.getVolumetry().equals(volumetries.get(0))).findFirst().get().getName().trim();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryProductsFragment fragment = CategoryProductsFragment.newInstance(products);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_category_products_details_recycler_view);
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        assertEquals(products.size() + volumetries.size(), list.getAdapter().getItemCount());
        assertEquals(volumetries.get(0), ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_1)).getText().toString());
        assertEquals(firstName, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_1)).getText().toString());
    }

    @Test
    public void theCategoryFragmentRefusesToStartWithoutProducts() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryProductsFragment fragment = CategoryProductsFragment.newInstance(null);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow());
        assertEquals("Products cannot be null", e.getMessage());
    }

    @Test
    public void hmacSha1AndMd5GiveThePublishedTestVectors() throws Exception {
        // RFC 2202, HMAC-SHA1 test cases 1 and 2
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", CryptoUtils.getSha1("\u000b".repeat(20), "Hi There"));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", CryptoUtils.getSha1("Jefe", "what do ya want for nothing?"));
        // RFC 1321, appendix A.5
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CryptoUtils.md5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", CryptoUtils.md5("message digest"));
    }

    @Test
    public void eachFileLocationGivesATimeNamedFileInItsFolder() throws Exception {
        File file = FileUtils.getFile(app, FileUtils.APPLICATION_INTERNAL_FILES_DIR);
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.png"));
        assertFalse(FileUtils.exists(file.getPath()));

        assertEquals(app.getExternalFilesDir(null), FileUtils.getFile(app, FileUtils.APPLICATION_EXTERNAL_FILES_DIR).getParentFile());
        file = FileUtils.getFile(app, FileUtils.APPLICATION_CACHES_DIR, "jpg");
        assertEquals(app.getCacheDir(), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.jpg"));
        assertEquals(app.getCacheDir(), FileUtils.getFile(app, 99).getParentFile());

        File pictures = FileUtils.getFile(app, FileUtils.DEVICE_PICTURES_FOLDER, "jpg").getParentFile();
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name)), pictures);
        assertTrue(FileUtils.exists(pictures.getPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureIsCompressedInPlaceToAJpeg640High() throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(960, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, compress(file));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(320, compressed.getWidth());
        assertEquals(640, compressed.getHeight());

        assertEquals(false, compress(new File(app.getCacheDir(), "missing.png")));
    }

    private Object[] loadStories(String tag) {
        Object[] answer = new Object[3];
        StoryController.getInstance().loadStoriesWithTag(app, tag, (stories, successful, exception) -> set(answer, stories, successful, exception));
        AppHost.idleUntil(() -> answer[1] != null);
        return answer;
    }

    private ArrayList<City> loadCities(String stateId) {
        Object[] answer = new Object[3];
        GeoLocationController.getInstance().loadCities(app, stateId, (cities, successful, exception) -> set(answer, cities, successful, exception));
        AppHost.idleUntil(() -> answer[1] != null);
        assertEquals(true, answer[1]);
        return (ArrayList<City>) answer[0];
    }

    /**
     * Rates the app for the user and gives what the listener got: success and exception.
     */
    private Object[] rate(long userId, float rating, String comment) {
        Object[] answer = new Object[2];
        ApplicationRatingController.getInstance().rateApplication(app, new User(userId, "Ana"), rating, comment, (success, exception) -> {
            answer[0] = success;
            answer[1] = exception;
        });
        AppHost.idleUntil(() -> answer[0] != null);
        return answer;
    }

    private Boolean compress(File file) {
        Boolean[] result = new Boolean[1];
        new CompressPictureAsyncTask(app, file, success -> result[0] = success).execute();
        AppHost.idleUntil(() -> result[0] != null);
        return result[0];
    }

    private static AlertDialog showRateDialog(FragmentActivity activity, User user, RateAppDialogFragment.OnDialogFragmentInteractionListener listener) {
        RateAppDialogFragment fragment = RateAppDialogFragment.newInstance(user, listener);
        fragment.showNow(activity.getSupportFragmentManager(), "rate_app");
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Taps the dialog's button as a user does; the dialog hands the tap on through the main looper.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Object[] answer, Object... values) {
        System.arraycopy(values, 0, answer, 0, values.length);
    }
}
