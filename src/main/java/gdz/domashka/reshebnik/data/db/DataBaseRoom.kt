/*
 * Room database holding the settings tables and the favorites table, with one DAO for each table.
 * getInstance creates a single instance on first use and keeps it for the rest of the process.
 * buildDatabase opens the file setting.db with the application context from AppStart, so that
 * context must be ready before the first call.
 */
package gdz.domashka.reshebnik.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import gdz.domashka.reshebnik.app.AppStart
import gdz.domashka.reshebnik.common.MainUtils
import gdz.domashka.reshebnik.data.db.model.settings.BenefitBase
import gdz.domashka.reshebnik.data.db.model.settings.BenefitDao
import gdz.domashka.reshebnik.data.db.model.settings.ClassBase
import gdz.domashka.reshebnik.data.db.model.settings.ClassDao
import gdz.domashka.reshebnik.data.db.model.settings.PublishingBase
import gdz.domashka.reshebnik.data.db.model.settings.PublishingDao
import gdz.domashka.reshebnik.data.db.model.settings.SeriesBase
import gdz.domashka.reshebnik.data.db.model.settings.SeriesDao
import gdz.domashka.reshebnik.data.db.model.settings.SubjectBase
import gdz.domashka.reshebnik.data.db.model.settings.SubjectDao
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.data.db.model.user.FavoriteDao

/**
 * The schema version comes from MainUtils.DATABASE_VERSION; because exportSchema is false, Room
 * writes no schema file.
 */
@Database(entities = [ClassBase::class, BenefitBase::class, SeriesBase::class, PublishingBase::class, SubjectBase::class, FavoriteBase::class], version = MainUtils.DATABASE_VERSION, exportSchema = false)
abstract class DataBaseRoom : RoomDatabase() {

    abstract fun benefitDao(): BenefitDao

    abstract fun favoritesUserDao(): FavoriteDao

    abstract fun classDao(): ClassDao

    abstract fun seriesDao(): SeriesDao

    abstract fun publishingDao(): PublishingDao

    abstract fun subjectsDao(): SubjectDao

    companion object {

        /**
         * Marked volatile so a thread that reads it without taking the lock still sees a fully
         * built instance.
         */
        @Volatile
        private var INSTANCE: DataBaseRoom? = null

        /**
         *
         * @return объект бд rooma
         */
        fun getInstance(): DataBaseRoom =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so if two threads both saw null, only one
                // database is built.
                INSTANCE ?: buildDatabase().also { INSTANCE = it }
            }

        /**
         * Возвращает объект для обслуживания бд roomom
         *
         * @return объект бд rooma
         */
        private fun buildDatabase(): DataBaseRoom {
            return Room.databaseBuilder(AppStart.applicationContext(),
                    DataBaseRoom::class.java, "setting.db")
                    .build()
        }
    }
}
