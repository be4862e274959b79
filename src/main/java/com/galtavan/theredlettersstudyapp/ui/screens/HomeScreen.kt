/*
 * Renders the start screen: a title, a study-level progress bar driven by the stored study point
 * total, and a column of buttons that each navigate to a route by name. The point total is
 * collected from StudyProgressDataStore as Compose state and mapped through fixed tier thresholds
 * into a LevelInfo. That LevelInfo drives the bar's fill fraction and color and the label row
 * beneath it. The buttons hold no state of their own; each only calls navController.navigate with
 * a string route.
 */
package com.galtavan.theredlettersstudyapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtavan.theredlettersstudyapp.data.StudyProgressDataStore
import com.galtavan.theredlettersstudyapp.ui.theme.bloodRed
import com.galtavan.theredlettersstudyapp.ui.theme.bronze
import com.galtavan.theredlettersstudyapp.ui.theme.gold
import com.galtavan.theredlettersstudyapp.ui.theme.johnBlue
import com.galtavan.theredlettersstudyapp.ui.theme.lukeWhite
import com.galtavan.theredlettersstudyapp.ui.theme.markScarlet
import com.galtavan.theredlettersstudyapp.ui.theme.matthewPurple
import com.galtavan.theredlettersstudyapp.ui.theme.silver
import com.galtavan.theredlettersstudyapp.ui.theme.white
import java.text.NumberFormat
import java.util.Locale

/**
 * The only state read here is the collected point total; every button shares the one NavController
 * passed in.
 */
@Composable
fun HomeScreen(navController: NavController, studyDataStore: StudyProgressDataStore) {
    // Until the flow emits its first value the total reads as 0, so the first frame shows an empty
    // Bronze bar.
    val studyPoints = studyDataStore.studyPoints.collectAsState(initial = 0L).value
    
    // Keyed on studyPoints, so the tier is worked out again only when the total changes, not on
    // every recomposition.
    val info = remember(studyPoints) {
        // Each tier's progress is how far the total has moved from the tier's lower bound toward
        // the next power-of-ten threshold. For example, 5,500 points falls in Silver and gives
        // (5500 - 1000) / 9000 = 0.5, a half-filled bar. From 1,000,000 points up the bar stays
        // full and the fourth argument is true.
        when {
            studyPoints < 1000 -> LevelInfo(studyPoints.toFloat() / 1000f, bronze, "Bronze Study Level", false)
            studyPoints < 10000 -> LevelInfo((studyPoints - 1000).toFloat() / 9000f, silver, "Silver Study Level", false)
            studyPoints < 100000 -> LevelInfo((studyPoints - 10000).toFloat() / 90000f, gold, "Gold Study Level", false)
            studyPoints < 1000000 -> LevelInfo((studyPoints - 100000).toFloat() / 900000f, white, "White Study Level", false)
            else -> LevelInfo(1f, white, "Master Study Level", true)
        }
    }

    // Everything below is stacked top to bottom in declaration order and centered as a block, with
    // spacers setting the gaps.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title and subtitle share the blood red theme color that the buttons also use for
        // their text.
        Text(
            text = "The Red Letters",
            style = MaterialTheme.typography.displayMedium,
            textAlign = TextAlign.Center,
            color = bloodRed
        )
        Text(
            text = "A Study of the Words Spoken by Jesus Christ",
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
            color = bloodRed
        )
        
        // The 24 dp gap separates the titles from the level bar, and the 32 dp gap further down
        // separates the bar from the buttons.
        Spacer(modifier = Modifier.height(24.dp))
        
        // Study level progress bar under the title
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 4 dp rounded track, filled by the level progress
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.Gray.copy(alpha = 0.2f)),
                contentAlignment = Alignment.TopStart
            ) {
                // The width fraction is info.progress, so the colored part grows from the start
                // edge in the tier's color over the gray track.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(info.progress)
                        .background(info.color)
                )
            }
            // SpaceBetween places the points text at the start and the tier label at the end
            // whenever both are present.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the Master tier passes true here, so lower tiers show the label alone
                // without the raw total.
                if (info.showPoints) {
                    // Locale.US grouping is fixed whatever the device locale, so 1234567 becomes
                    // "1,234,567 pts".
                    val formattedPoints = NumberFormat.getNumberInstance(Locale.US).format(studyPoints) + " pts"
                    Text(
                        text = formattedPoints,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold),
                        color = Color.White.copy(alpha = 0.9f)
                    )
                } else {
                    // When there is no points text, the weighted spacer takes the free width and
                    // keeps the label pinned to the end.
                    Spacer(modifier = Modifier.weight(1f))
                }
                // The label reuses the tier color at 80% alpha, so it matches the filled part of
                // the bar.
                Text(
                    text = info.label,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                    color = info.color.copy(alpha = 0.8f)
                )
            }
        }
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // navigate(String) throws when no destination in the graph matches the route, so each
        // route string here must match its destination exactly.
        Button(
            onClick = { navController.navigate("harmony") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = white,
                contentColor = bloodRed
            )
        ) {
            Text("View The Other Three in One")
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // The four single-gospel buttons are 8 dp apart. A 16 dp gap sets them off from the
        // combined and parallel buttons, which both use a white container.
        Button(
            onClick = { navController.navigate("matthew") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = matthewPurple,
                contentColor = bloodRed
            )
        ) {
            Text("View Matthew Gospel")
        }

        Spacer(modifier = Modifier.height(8.dp))
        
        Button(
            onClick = { navController.navigate("mark") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = markScarlet,
                contentColor = bloodRed
            )
        ) {
            Text("View Mark Gospel")
        }

        Spacer(modifier = Modifier.height(8.dp))
        
        Button(
            onClick = { navController.navigate("luke") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = lukeWhite,
                contentColor = bloodRed
            )
        ) {
            Text("View Luke Gospel")
        }

        Spacer(modifier = Modifier.height(8.dp))
        
        Button(
            onClick = { navController.navigate("john") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = johnBlue,
                contentColor = bloodRed
            )
        ) {
            Text("View John Gospel")
        }

        Spacer(modifier = Modifier.height(16.dp))
        
        // Like the first button, this one uses a white container; it opens the "parallel" route.
        Button(
            onClick = { navController.navigate("parallel") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = white,
                contentColor = bloodRed
            )
        ) {
            Text("Comparative Parallel Reader")
        }
    }
}
